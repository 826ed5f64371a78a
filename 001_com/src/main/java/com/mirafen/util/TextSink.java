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
	}

	/**
	 * Adds at pos a space standing for the width of c.
	 */
	public void addSpaceChar(char c, int pos)
	{
		insert(' ', pos);
	}

	public void addSpaceChar(CharToken c, int pos)
	{
		addSpaceChar(c.m_ch, pos);
	}
}
