package com.mirafen.ss;

/**
 * The property codes of the font, alignment, fill and number format parts of a cell format
 * (paint.BaseFormat); CellFormat adds the codes of its own parts (eValidationRule .. ePivotRangeButton).
 */
public interface FormatConstants
{
	public static final short eFontName = 0;
	public static final short eFontSize = 1;
	public static final short eFontBold = 2;
	public static final short eFontItalic = 3;
	public static final short eFontUnderline = 4;
	public static final short eFontStrikeout = 5;
	public static final short eFontColor = 6;
	public static final short eFontOutline = 7;
	public static final short eFontShadow = 8;
	public static final short eHorizontalAlignment = 9;
	public static final short eVerticalAlignment = 10;
	public static final short eWordWrap = 11;
	public static final short eOrientation = 12;
	public static final short ePattern = 13;
	public static final short ePatternFG = 14;
	public static final short ePatternBG = 15;
	public static final short eValueFormat = 16;
}
