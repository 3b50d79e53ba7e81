package com.cyrinix.book.security;

import java.io.InputStream;

/**
 * Stand-in for the decoder of encrypted chapter files. The book ships as plain text
 * (Constants.BOOK_ENCRYPTED is false), so BookResource never calls it, and no decoder is written.
 */
public class MatterDecoder
{
	/**
	 * Always throws UnsupportedOperationException, whatever the stream or key.
	 */
	public static String decodeStream(InputStream stream, String key)
	{
		throw new UnsupportedOperationException("Encrypted books are not supported: the book ships as plain text.");
	}
}
