package com.mirafen.util;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;

/**
 * Converts between the bytes of a code page and UTF-16 text. Decoding can continue across calls:
 * bytes that end in the middle of a character are kept for the next call.
 */
public class TextConverter
{
	private final Charset charset;
	private final short codePage;
	private final CharsetDecoder decoder;
	private byte[] pending = new byte[0];

	public TextConverter(short codePage)
	{
		this.codePage = codePage;
		this.charset = charsetFor(codePage);
		this.decoder = charset.newDecoder().onMalformedInput(CodingErrorAction.REPLACE)
				.onUnmappableCharacter(CodingErrorAction.REPLACE);
	}

	/**
	 * The Java charset of a Windows code page; windows-1252 when the code page is unknown.
	 */
	static Charset charsetFor(short codePage)
	{
		int page = codePage & 0xFFFF;
		String[] names;
		switch (page)
		{
			case 1200:
				names = new String[] { "UTF-16LE" };
				break;
			case 1201:
				names = new String[] { "UTF-16BE" };
				break;
			case 65001:
				names = new String[] { "UTF-8" };
				break;
			case 20127:
				names = new String[] { "US-ASCII" };
				break;
			case 932:
				names = new String[] { "windows-31j", "Shift_JIS" };
				break;
			case 936:
				names = new String[] { "GBK" };
				break;
			case 949:
				names = new String[] { "x-windows-949", "EUC-KR" };
				break;
			case 950:
				names = new String[] { "x-windows-950", "Big5" };
				break;
			case 10000:
				names = new String[] { "x-MacRoman" };
				break;
			default:
				names = new String[] { "windows-" + page, "Cp" + page, "x-IBM" + page };
				break;
		}
		for (String name : names)
		{
			try
			{
				if (Charset.isSupported(name))
				{
					return Charset.forName(name);
				}
			}
			catch (IllegalArgumentException e)
			{
				// not a valid name here; try the next
			}
		}
		return Charset.forName("windows-1252");
	}

	public short getCodePage()
	{
		return codePage;
	}

	public Charset getCharset()
	{
		return charset;
	}

	/**
	 * Replaces the contents of text with the characters decoded from bytes[offset..offset+length),
	 * after any bytes left over from the previous call.
	 */
	public synchronized void continueToUnicode(com.mirafen.util.CharBuffer text, byte[] bytes, int offset, int length)
	{
		byte[] input = new byte[pending.length + length];
		System.arraycopy(pending, 0, input, 0, pending.length);
		System.arraycopy(bytes, offset, input, pending.length, length);
		ByteBuffer in = ByteBuffer.wrap(input);
		CharBuffer out = CharBuffer.allocate(input.length + 1);
		decoder.decode(in, out, false);
		pending = new byte[in.remaining()];
		in.get(pending);
		out.flip();
		text.clear();
		while (out.hasRemaining())
		{
			text.append(out.get());
		}
	}

	/**
	 * Decodes bytes[offset..offset+length) on their own and returns the text.
	 */
	public String toUnicode(byte[] bytes, int offset, int length)
	{
		return new String(bytes, offset, length, charset);
	}

	/**
	 * Encodes text[offset..offset+length) into bytes and returns the number of bytes written; the
	 * output stops when bytes is full.
	 */
	public int fromUnicode(byte[] bytes, com.mirafen.util.CharBuffer text, int offset, int length)
	{
		CharsetEncoder encoder = charset.newEncoder().onMalformedInput(CodingErrorAction.REPLACE)
				.onUnmappableCharacter(CodingErrorAction.REPLACE);
		ByteBuffer out = ByteBuffer.wrap(bytes);
		encoder.encode(CharBuffer.wrap(text.m_chars, offset, length), out, true);
		encoder.flush(out);
		return out.position();
	}
}
