/*
 * Declares the formatting attributes a cell format exposes as getter and setter pairs: font,
 * alignment, orientation, reading order, pattern fill, border line and value format. Colors appear
 * twice, as a plain int value and as an index. Setters that can reject a value declare
 * CellException. A last group of methods takes a short attribute code to ask whether that
 * attribute is used or undefined, and to mark it undefined.
 */
package com.mirafen.util;

import com.mirafen.CellException;

public interface CellFormat2 extends FormatSource
{

	/**
	 * Returns the ThreadLocale this format belongs to.
	 */
	ThreadLocale getGroup();

	void init();

	int getFontColor();
	void setFontColor(int fontColor);

	int getFontColorIndex();
	void setFontColorIndex(int colorIndex);

	String getFontName();
	void setFontName(String fontName);

	int getFontSize();
	void setFontSize(int fontSize) throws CellException;

	double getFontSizeInPoints();
	void setFontSizeInPoints(double size) throws CellException;

	boolean isFontBold();
	void setFontBold(boolean bold);

	boolean isFontItalic();
	void setFontItalic(boolean italic);

	boolean isFontUnderline();
	void setFontUnderline(boolean underline);

	boolean isFontOutline();
	void setFontOutline(boolean outline);

	boolean isFontShadow();
	void setFontShadow(boolean shaodw);

	boolean isFontStrikeout();
	void setFontStrikeout(boolean strikeout);

	short getHorizontalAlignment();
	void setHorizontalAlignment(short horizontalAlignment) throws CellException;

	short getOrientation();
	void setOrientation(short orientation) throws CellException;

	int getPatternBG();
	void setPatternBG(int patternBG);

	int getPatternBGIndex();
	void setPatternBGIndex(int BGIndex);

	int getPatternFG();
	void setPatternFG(int patternFG);

	int getPatternFGIndex();
	void setPatternFGIndex(int FGIndex);

	short getPattern();
	void setPattern(short pattern);

	boolean isPatternAuto();
	void setPatternAuto(boolean bAuto);

	String getPatternURL();
	void setPatternURL(String pattern);

	short getReadingOrder();
	void setReadingOrder(short readingOrder) throws CellException;

	String getValueFormat();
	void setValueFormat(String valueFormat) throws CellException;

	String getValueFormatLocal();
	void setValueFormatLocal(String valueFormatLocal) throws CellException;

	/**
	 * Read-only, like getValueFormatSampleValue below: neither has a setter.
	 */
	short getValueFormatType();

	CellValue getValueFormatSampleValue();

	short getVerticalAlignment();
	void setVerticalAlignment( short nVertAlign) throws CellException;

	int getLineColor();
	void setLineColor(int lineColor);

	int getLineColorIndex();
	void setLineColorIndex(int lineColorIndex);

	short getLineStyle();
	void setLineStyle(short lineStyle) throws CellException;

	int getLineWeight();
	void setLineWeight(int lineWeight) throws CellException;

	boolean isWordWrap();
	void setWordWrap(boolean wordWrap);

	boolean isLineAuto();
	void setLineAuto(boolean bAuto);

	/**
	 * isUsed, isUndefined and setUndefined take an attribute code, and each may throw
	 * CellException.
	 */
	boolean isUsed(short UsedCellFormatAttr) throws CellException;

	boolean isUndefined(short undefinedCellFormatAttr) throws CellException;

	void setUndefined(short undefinedCellFormatAttr, boolean set) throws CellException;
	void useAllFormats();

	boolean isUndefinedAlwaysAllowed();
}
