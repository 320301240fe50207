/*
 * Detects a byte-order mark and returns it as an integer code, maps codes to charsets, and encodes
 * character ranges into caller-supplied byte arrays. Codes 19, 34 and 50 map to UTF-8, UTF-16BE
 * and UTF-16LE. Every other code, including 0 for no mark and the four-byte results 68 and 84,
 * falls back to US-ASCII.
 */
package com.aspose.threed;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;

final class TextEncoding
{
	public static final Charset UTF8 = Charset.forName("UTF-8");
	private static Charset UTF16BE = Charset.forName("UTF-16BE");
	private static Charset UTF16LE = Charset.forName("UTF-16LE");
	private static Charset ASCII = Charset.forName("US-ASCII");

	/**
	 * Returns 0 if no BOM is found, otherwise the code of the detected encoding.
	 */
	public static int detectBom(byte[] buffer, int offset, int length)
	{
		// Limits the check to the bytes actually present after the offset.
		int available = Math.min(length, buffer.length - offset);
		if (available >= 4)
		{
			long value = (((0xFFL & buffer[offset]) << 24) | ((0xFFL & buffer[offset+1]) << 16) |
					((0xFFL & buffer[offset+2]) << 8) | (0xFFL & buffer[offset+3]));
			// The 4-byte patterns are tested first because FF FE 00 00 also starts with FF FE,
			// which the 2-byte test would report as 50.
			if (value == 0xFEFF)
			{
				return 68;
			}
			else if (value == 0xFFFE0000)
			{
				return 84;
			}
		}

		if (available >= 3)
		{
			int value = (((0xFF & buffer[offset]) << 16) | ((0xFF & buffer[offset+1]) << 8) | (0xFF & buffer[offset+2]));
			if (value == 0xEFBBBF)
			{
				return 19;
			}
		}

		if (available >= 2)
		{
			int value = (((0xFF & buffer[offset]) << 8) | (0xFF & buffer[offset+1]));
			if (value == 0xFEFF)
			{
				return 34;
			}
			else if (value == 0xFFFE)
			{
				return 50;
			}
		}

		return 0;
	}

	public static int getEncodingFlags(int encoding)
	{
		// Keeps the low four bits of the code, so 50 gives 2 and 19 gives 3.
		return encoding & 0xf;
	}

	public static Charset getCharset(int encoding)
	{
		switch (encoding)
		{
			case 19:
				return UTF8;
			case 34:
				return UTF16BE;
			case 50:
				return UTF16LE;
			default:
				return ASCII;
		}
	}

	public static int encodeString(Charset charset, String text, int index, int limit, byte[] buffer, int position)
	{
		// CharBuffer.wrap on a CharSequence takes an end index, while the char[] overload in
		// encodeChars takes a length, which is why that method passes limit − index.
		CharBuffer chars = CharBuffer.wrap(text, index, limit);
		return encodeBuffer(charset, chars, buffer, position);
	}

	public static int encodeChars(Charset charset, char[] text, int index, int limit, byte[] buffer, int position)
	{
		CharBuffer chars = CharBuffer.wrap(text, index, limit - index);
		return encodeBuffer(charset, chars, buffer, position);
	}

	private static int encodeBuffer(Charset charset, CharBuffer chars, byte[] buffer, int index)
	{
		ByteBuffer nioBuffer = charset.encode(chars);
		// Bytes beyond the room left in the buffer are dropped silently, and the return value is
		// the number of bytes copied.
		int length = Math.min(nioBuffer.limit(), buffer.length - index);
		if (length > 0)
		{
			nioBuffer.get(buffer, index, length);
		}
		return length;
	}
}
