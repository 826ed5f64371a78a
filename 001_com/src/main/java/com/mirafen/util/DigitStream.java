package com.mirafen.util;

/**
 * Hands out the digits of one block of a formatted number, one at a time, while the format's
 * placeholders for that block are written.
 */
public class DigitStream
{
	/** Placeholders of the block that are still to be written. */
	public int m_nDigitsWanted;
	/** Fraction blocks fill from the left; integer blocks from the right. */
	public boolean m_bLeftJustified;
	public boolean m_bCommas;

	private char[] digits = new char[32];
	private int length;
	private int next;

	public void clear()
	{
		length = 0;
		next = 0;
	}

	public void init(CharBuffer source)
	{
		if (digits.length < source.m_nLength)
		{
			digits = new char[source.m_nLength];
		}
		System.arraycopy(source.m_chars, 0, digits, 0, source.m_nLength);
		length = source.m_nLength;
		next = 0;
	}

	/**
	 * Replaces the digits 0-9 by the digits that start at zero, such as Thai digits.
	 */
	public void convertDigits(char zero)
	{
		for (int i = 0; i < length; i++)
		{
			if (digits[i] >= '0' && digits[i] <= '9')
			{
				digits[i] = (char) (zero + (digits[i] - '0'));
			}
		}
	}

	public boolean atEnd()
	{
		return next >= length;
	}

	public int getNrCharsLeft()
	{
		return length - next;
	}

	/**
	 * The next digit, or '\0' when none is left.
	 */
	public char getNextChar()
	{
		return (next < length) ? digits[next++] : '\0';
	}
}
