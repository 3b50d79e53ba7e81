package com.cyrinix.book.text;

/**
 * The unit a line may break between: a word with the spaces after it.
 */
public class Element {

	private String m_word;

	private String m_text;

	/**
	 * spaces may be empty, for example after the last word of a paragraph or in the closing empty
	 * element.
	 */
	Element(String word, String spaces) {
		m_word = word;
		m_text = word + spaces;
	}

	public String getText() {
		return m_text;
	}

	/**
	 * The text without its trailing spaces, which are left out when a line's fit is judged.
	 */
	String getWord() {
		return m_word;
	}

	@Override
	public String toString() {
		return m_text;
	}
}
