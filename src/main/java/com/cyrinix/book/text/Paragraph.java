package com.cyrinix.book.text;

import java.util.ArrayList;

/**
 * One line of the chapter text as elements; the last element is always an empty one, so a line
 * holding a single element is the line of an empty paragraph.
 */
public class Paragraph {

	private ArrayList<Element> m_elements = new ArrayList<Element>();

	Paragraph(String text) {
		int begin = 0;
		// Leading spaces give an element with an empty word. For example, " ab  c" gives "" with "
		// ", "ab" with "  ", and "c" with "".
		while (begin < text.length()) {
			int wordEnd = begin;
			while (wordEnd < text.length() && text.charAt(wordEnd) != ' ')
				wordEnd++;
			int end = wordEnd;
			while (end < text.length() && text.charAt(end) == ' ')
				end++;
			m_elements.add(new Element(text.substring(begin, wordEnd), text.substring(wordEnd, end)));
			begin = end;
		}
		// Even an empty text gets this one element, and so one laid-out line.
		m_elements.add(new Element("", ""));
	}

	public Element getElement(int index) {
		return m_elements.get(index);
	}

	int getElementCount() {
		return m_elements.size();
	}

	/**
	 * Breaks a word wider than a line into one element a character, the last one keeping the
	 * spaces. Returns false when the word is a single character.
	 */
	boolean breakElement(int index) {
		Element element = m_elements.get(index);
		String word = element.getWord();
		// Counts code points, so a surrogate pair is never split.
		if (word.codePointCount(0, word.length()) < 2)
			return false;

		String text = element.getText();
		ArrayList<Element> pieces = new ArrayList<Element>();
		int begin = 0;
		while (begin < word.length()) {
			int end = word.offsetByCodePoints(begin, 1);
			// Only the last piece keeps the trailing spaces; text begins with word, so
			// text.substring(end) is just those spaces.
			pieces.add(new Element(word.substring(begin, end), end < word.length() ? "" : text.substring(end)));
			begin = end;
		}
		// Indexes after this element shift by the number of pieces minus one.
		m_elements.remove(index);
		m_elements.addAll(index, pieces);
		return true;
	}
}
