package com.cyrinix.book.text;

import java.util.ArrayList;

public class PageText {

	private int m_index;

	private long m_previousSize;

	private ArrayList<TextLine> m_lines = new ArrayList<TextLine>();

	/**
	 * previousSize is fixed when the page opens, so it counts the text before the page's first
	 * line.
	 */
	PageText(int index, long previousSize) {
		m_index = index;
		m_previousSize = previousSize;
	}

	void addLine(TextLine line) {
		m_lines.add(line);
	}

	public int getIndex() {
		return m_index;
	}

	public int getLineCount() {
		return m_lines.size();
	}

	public TextLine getLine(int index) {
		return m_lines.get(index);
	}

	/**
	 * True for a cursor from the begin of the first line up to, not including, the end of the last.
	 */
	public boolean isContains(TextCursor cursor) {
		// Assumes the page has at least one line, as every page from fillPages does.
		return cursor.compareTo(m_lines.get(0).getBeginCursor()) >= 0
				&& cursor.compareTo(m_lines.get(m_lines.size() - 1).getEndCursor()) < 0;
	}

	/**
	 * The size of the book's text before this page, in bytes as BookResource.getBookSize counts.
	 */
	public long getPreviousSize() {
		return m_previousSize;
	}
}
