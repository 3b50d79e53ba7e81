package com.cyrinix.book.security;

import java.io.ByteArrayOutputStream;

/**
 * A growing byte buffer for a chapter file being read; ByteArrayOutputStream does the work.
 */
public class ByteOutputStream
	extends ByteArrayOutputStream
{
	/**
	 * Returns a new copy of the bytes written so far; later writes do not change it.
	 */
	public byte[] getBytes()
	{
		return toByteArray();
	}
}
