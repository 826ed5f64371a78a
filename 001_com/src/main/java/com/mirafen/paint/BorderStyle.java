package com.mirafen.paint;

/**
 * The borders of a cell: a line style (the spreadsheet codes 0 none .. 13 slanted dash-dot) and a
 * color for each side and for the diagonal, and which diagonals are drawn.
 */
public class BorderStyle
{
	public static final int eNone = 0;
	public static final int eThin = 1;
	public static final int eMedium = 2;
	public static final int eDashed = 3;
	public static final int eDotted = 4;
	public static final int eThick = 5;
	public static final int eDouble = 6;
	public static final int eHair = 7;
	public static final int eMediumDashed = 8;
	public static final int eDashDot = 9;
	public static final int eMediumDashDot = 10;
	public static final int eDashDotDot = 11;
	public static final int eMediumDashDotDot = 12;
	public static final int eSlantedDashDot = 13;

	public byte m_nLeftStyle, m_nTopStyle, m_nRightStyle, m_nBottomStyle, m_nDiagonalStyle;
	public BorderColor m_nLeftColor, m_nTopColor, m_nRightColor, m_nBottomColor, m_nDiagonalColor;
	public boolean m_bDiagonalUp, m_bDiagonalDown;

	public BorderStyle()
	{
		BorderColor automatic = new BorderColor(0);
		m_nLeftColor = m_nTopColor = m_nRightColor = m_nBottomColor = m_nDiagonalColor = automatic;
	}

	public BorderStyle(BorderStyle src)
	{
		copy(src);
	}

	/**
	 * Styles wider than a thin line, which corners have to make room for.
	 */
	public static boolean isWide(int style)
	{
		switch (style)
		{
		case eMedium:
		case eThick:
		case eDouble:
		case eMediumDashed:
		case eMediumDashDot:
		case eMediumDashDotDot:
		case eSlantedDashDot:
			return true;
		default:
			return false;
		}
	}

	public void set(int left, int top, int right, int bottom, int diagonal, int leftColor, int topColor, int rightColor,
			int bottomColor, int diagonalColor, boolean diagonalUp, boolean diagonalDown)
	{
		m_nLeftStyle = (byte) left;
		m_nTopStyle = (byte) top;
		m_nRightStyle = (byte) right;
		m_nBottomStyle = (byte) bottom;
		m_nDiagonalStyle = (byte) diagonal;
		m_nLeftColor = new BorderColor(leftColor);
		m_nTopColor = new BorderColor(topColor);
		m_nRightColor = new BorderColor(rightColor);
		m_nBottomColor = new BorderColor(bottomColor);
		m_nDiagonalColor = new BorderColor(diagonalColor);
		m_bDiagonalUp = diagonalUp;
		m_bDiagonalDown = diagonalDown;
	}

	public void copy(BorderStyle src)
	{
		m_nLeftStyle = src.m_nLeftStyle;
		m_nTopStyle = src.m_nTopStyle;
		m_nRightStyle = src.m_nRightStyle;
		m_nBottomStyle = src.m_nBottomStyle;
		m_nDiagonalStyle = src.m_nDiagonalStyle;
		m_nLeftColor = src.m_nLeftColor;
		m_nTopColor = src.m_nTopColor;
		m_nRightColor = src.m_nRightColor;
		m_nBottomColor = src.m_nBottomColor;
		m_nDiagonalColor = src.m_nDiagonalColor;
		m_bDiagonalUp = src.m_bDiagonalUp;
		m_bDiagonalDown = src.m_bDiagonalDown;
	}

	@Override
	public boolean equals(Object other)
	{
		if (!(other instanceof BorderStyle))
			return false;
		BorderStyle b = (BorderStyle) other;
		return m_nLeftStyle == b.m_nLeftStyle && m_nTopStyle == b.m_nTopStyle && m_nRightStyle == b.m_nRightStyle
				&& m_nBottomStyle == b.m_nBottomStyle && m_nDiagonalStyle == b.m_nDiagonalStyle
				&& m_nLeftColor.equals(b.m_nLeftColor) && m_nTopColor.equals(b.m_nTopColor)
				&& m_nRightColor.equals(b.m_nRightColor) && m_nBottomColor.equals(b.m_nBottomColor)
				&& m_nDiagonalColor.equals(b.m_nDiagonalColor) && m_bDiagonalUp == b.m_bDiagonalUp
				&& m_bDiagonalDown == b.m_bDiagonalDown;
	}

	@Override
	public int hashCode()
	{
		return ((m_nLeftStyle * 31 + m_nTopStyle) * 31 + m_nRightStyle) * 31 + m_nBottomStyle;
	}
}
