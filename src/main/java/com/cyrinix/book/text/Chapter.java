package com.cyrinix.book.text;

import com.cyrinix.book.SettingsManager;
import com.cyrinix.book.resource.BookResource;
import com.cyrinix.book.util.PaintContext;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * A chapter's text as paragraphs, laid out into pages by fillPages. The cover has no text, so it
 * is one empty paragraph on one page.
 */
public class Chapter {

	private int m_id;

	private String m_title;

	private ArrayList<Paragraph> m_paragraphs = new ArrayList<Paragraph>();

	/** null until laid out */
	private ArrayList<PageText> m_pages = null;

	public Chapter(int id) {
		m_id = id;

		BookResource bookResource = BookResource.getInstance();
		m_title = bookResource.getChapterResource(id).m_title;
		// The cover gets no text lookup. An empty string still splits into one empty paragraph.
		String chapterText = id == BookResource.COVER_CHAPTER_ID ? "" : bookResource.getChapterText(id);
		// split drops trailing empty strings, so blank lines at the very end of a chapter add no
		// paragraphs.
		for (String text : chapterText.split("\n"))
			m_paragraphs.add(new Paragraph(text));
	}

	public int getId() {
		return m_id;
	}

	public String getTitle() {
		return m_title;
	}

	public Paragraph getParagraph(int index) {
		return m_paragraphs.get(index);
	}

	/**
	 * Lays out the pages unless they are laid out already. A line takes elements while it fits the
	 * line width, not counting the spaces after its last element; a word wider than a line is broken.
	 */
	public synchronized void fillPages(PaintContext paintContext) {
		if (m_pages != null)
			return;

		ArrayList<PageText> pages = new ArrayList<PageText>();
		int lineWidth = paintContext.getLineWidth();
		// At least one line per page, even when the text area is shorter than a line. For example,
		// height 950 with line height 40 gives 23 lines.
		int pageLineCount = Math.max(1, paintContext.getTextRectHeight() / paintContext.getLineHeight());
		// Starts from the byte size of all chapters before this one, so each page's previous size
		// counts from the start of the book.
		long size = BookResource.getInstance().getPreviousChaptersSize(m_id);

		PageText page = null;
		for (int paragraphIndex = 0; paragraphIndex < m_paragraphs.size(); paragraphIndex++) {
			Paragraph paragraph = m_paragraphs.get(paragraphIndex);
			int element = 0;
			while (element < paragraph.getElementCount()) {
				// A page is opened only just before a line is added to it, so every page has at
				// least one line.
				if (page == null || page.getLineCount() == pageLineCount) {
					page = new PageText(pages.size(), size);
					pages.add(page);
				}

				TextLine line = new TextLine(paragraphIndex, element);
				String text = "";
				while (element < paragraph.getElementCount()) {
					Element current = paragraph.getElement(element);
					if (paintContext.getTextWidth(text + current.getWord()) > lineWidth) {
						// A line that already holds elements ends here, and the element moves to
						// the next line.
						if (element > line.getBeginElement())
							break;
						// A first element that is too wide is split into characters and retried. A
						// single character that is still too wide is placed anyway, so the loop
						// always advances.
						if (paragraph.breakElement(element))
							continue;
					}
					text += current.getText();
					// Counts UTF-8 bytes, trailing spaces included.
					size += current.getText().getBytes(StandardCharsets.UTF_8).length;
					element++;
				}
				line.setEndElement(element);
				page.addLine(line);
			}
			// the line break after the paragraph
			size++;
		}

		m_pages = pages;
	}

	public synchronized void clear() {
		m_pages = null;
	}

	public synchronized int getPageCount() {
		return m_pages == null ? 0 : m_pages.size();
	}

	public synchronized PageText getPageText(int index) {
		if (m_pages == null || index < 0 || index >= m_pages.size())
			return null;
		return m_pages.get(index);
	}

	/**
	 * The begin of the page at the stored page index, or null when there is no such page.
	 */
	public synchronized TextCursor getCurrentCursor() {
		PageText page = getPageText(SettingsManager.getInstance().getPageIndex());
		if (page == null)
			return null;
		return page.getLine(0).getBeginCursor();
	}
}
