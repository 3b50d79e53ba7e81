package com.cyrinix.book.text;

/**
 * A position in a chapter: an element of a paragraph.
 */
public class TextCursor {

	private int m_paragraph;

	private int m_element;

	public TextCursor(int paragraph, int element) {
		m_paragraph = paragraph;
		m_element = element;
	}

	public int getParagraph() {
		return m_paragraph;
	}

	public int getElement() {
		return m_element;
	}

	/**
	 * Orders by paragraph, then by element.
	 */
	public int compareTo(TextCursor cursor) {
		// The difference cannot overflow while both values are non-negative list indexes.
		if (m_paragraph != cursor.getParagraph())
			return m_paragraph - cursor.getParagraph();
		return m_element - cursor.getElement();
	}
}
