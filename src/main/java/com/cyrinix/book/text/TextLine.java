/*
 * Describes one line of laid-out text as a run of elements inside a single paragraph, stored as
 * paragraph and element indexes. Callers build it at its first element, grow it with
 * setEndElement, and read it back as cursors or as text.
 */
package com.cyrinix.book.text;

import java.util.ArrayList;

public class TextLine {

	private int m_paragraph;

	private int m_beginElement;

	private int m_endElement;

	/**
	 * The line starts empty, with begin equal to end; the end index is exclusive, so a line built
	 * at (3, 5) and then given end 8 covers elements 5, 6 and 7.
	 */
	public TextLine(int paragraph, int element) {
		m_paragraph = paragraph;
		m_beginElement = element;
		m_endElement = element;
	}

	public int getParagraph() {
		return m_paragraph;
	}

	public int getBeginElement() {
		return m_beginElement;
	}

	public int getEndElement() {
		return m_endElement;
	}

	public void setEndElement(int element) {
		m_endElement = element;
	}

	public TextCursor getBeginCursor() {
		return new TextCursor(m_paragraph, m_beginElement);
	}

	public TextCursor getEndCursor() {
		return new TextCursor(m_paragraph, m_endElement);
	}

	public String toString(ArrayList<Paragraph> paragraphs) {
		String str = "";
		Paragraph paragraph = paragraphs.get(m_paragraph);
		// Joins elements from begin up to but not including end, so an empty line yields an empty
		// string; the paragraph index must be valid for the list passed in.
		for (int elementIndex = m_beginElement; elementIndex < m_endElement; elementIndex++) {
			str += paragraph.getElement(elementIndex).toString();
		}
		return str;
	}
}
