package com.mirafen.paint;

/**
 * One run of rich text: the font used from character position m_iPos on.
 */
public class FontRun
{
	public Font m_font;
	public int m_iPos;

	public FontRun()
	{
	}

	public FontRun(Font font, int pos)
	{
		m_font = font;
		m_iPos = pos;
	}
}
