package com.mirafen.util;

/**
 * The text a value is formatted into, with what the formatter learned on the way: the color the
 * format asks for, the fill character and its position, and for the General format where the
 * number stands so that a view can shorten it to fit.
 */
public class TextSink extends CharBuffer
{
	/** Color from the format, a palette index when m_bIsColorIndex is set. */
	public int m_iColor;
	public boolean m_bIsColorIndex;
	/** Position and character of the '*' fill, -1 when the format has none. */
	public int m_nFillPos = -1;
	public char m_cFillChar;
	/** Set when the General format wrote a number between m_nGeneralStart and m_nGeneralEnd. */
	public boolean m_bIsGeneral;
	public double m_nGeneralValue;
	public int m_nGeneralPrecision;
	public int m_nGeneralStart;
	public int m_nGeneralEnd;
	/** Writes two-digit years with four digits. */
	public boolean m_bAllYearsYYYY;
	/**
	 * The spaces a format asks for with _x (a space as wide as x), in text order: each holds x and
	 * the position in the text where the space stands. The spaces are not part of the text; a view
	 * measures them (m_nCharWidth, m_nWidthOfStringBefore) and leaves the room when drawing.
	 */
	public CharMetrics[] m_spaceChars = new CharMetrics[0];
	public int m_nSpaceChars;

	public TextSink()
	{
	}

	@Override
	public void clear()
	{
		super.clear();
		m_iColor = 0;
		m_bIsColorIndex = false;
		m_nFillPos = -1;
		m_cFillChar = 0;
		m_bIsGeneral = false;
		m_nGeneralValue = 0.0;
		m_nGeneralPrecision = 0;
		m_nGeneralStart = 0;
		m_nGeneralEnd = 0;
		m_nSpaceChars = 0;
	}

	/**
	 * Records at pos a space standing for the width of c.
	 */
	public void addSpaceChar(char c, int pos)
	{
		if (m_nSpaceChars == m_spaceChars.length)
		{
			CharMetrics[] grown = new CharMetrics[Math.max(4, m_spaceChars.length * 2)];
			System.arraycopy(m_spaceChars, 0, grown, 0, m_nSpaceChars);
			m_spaceChars = grown;
		}
		CharMetrics metrics = new CharMetrics();
		metrics.m_cChar = c;
		metrics.m_nPos = pos;
		m_spaceChars[m_nSpaceChars++] = metrics;
	}

	public void addSpaceChar(CharToken c, int pos)
	{
		addSpaceChar(c.m_ch, pos);
	}

	/**
	 * The text with a plain space at the place of each recorded space character, as it reads
	 * outside a view.
	 */
	public CharBuffer getBufferWithSpaces()
	{
		CharBuffer text = new CharBuffer();
		int start = 0;
		for (int i = 0; i < m_nSpaceChars; i++)
		{
			int pos = Math.min(Math.max(m_spaceChars[i].m_nPos, start), m_nLength);
			text.append(m_chars, start, pos - start);
			text.append(' ');
			start = pos;
		}
		text.append(m_chars, start, m_nLength - start);
		return text;
	}
}
