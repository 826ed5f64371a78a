package com.mirafen.ss;

import com.mirafen.CellException;
import com.mirafen.paint.BorderColor;
import com.mirafen.paint.BorderStyle;
import com.mirafen.util.BufferBase;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CopyContext;
import com.mirafen.util.ValueFormat;

/**
 * A differential format of a sheet (an xlsx dxf, the format part of a BIFF conditional format
 * record): font, border, fill, alignment, number format and protection settings, each with a
 * flag telling whether it is part of the format. Conditional formats and the pivot table's format
 * rules are built on it; getCellFormat hands the defined parts out as a CellFormat.
 */
public class SheetItem extends BufferBase
{
	private static final int FONT = 0, FONT_STYLE = 1, FONT_BOLD = 2, FONT_ITALIC = 3, FONT_STRIKEOUT = 4,
			FONT_UNDERLINE = 5, FONT_COLOR = 6, FONT_SIZE = 7, BORDER = 8, TOP_BORDER = 9, LEFT_BORDER = 10,
			BOTTOM_BORDER = 11, RIGHT_BORDER = 12, PATTERN = 13, FILL_PATTERN = 14, PATTERN_FG = 15, PATTERN_BG = 16,
			ALIGN = 17, HALIGN = 18, VALIGN = 19, WRAP = 20, ROTATE = 21, JUSTIFY = 22, INDENT = 23, SHRINK_TO_FIT = 24,
			READING_ORDER = 25, VALUE_FORMAT = 26, PROTECT = 27, LOCKED = 28, HIDDEN = 29;

	private final Sheet sheet;
	/** One bit per part (the constants above) that is part of the format. */
	private int defined;

	private boolean fontBold, fontItalic, fontStrikeout;
	private short fontUnderline;
	private int fontColor;
	private int fontSizeTwips;
	private BorderStyle border = new BorderStyle();
	private byte fillPattern;
	private BorderColor fgColor = new BorderColor(64);
	private BorderColor bgColor = new BorderColor(65);
	private int hAlignment;
	private int vAlignment = 2;
	private boolean wrap, shrinkToFit;
	private short rotation;
	private int indent;
	private short readingOrder;
	private ValueFormat valueFormat;
	private boolean customValueFormat;
	private boolean locked, hidden;

	public SheetItem(Sheet sheet)
	{
		this.sheet = sheet;
	}

	public Sheet getSheet()
	{
		return sheet;
	}

	public Book getBook()
	{
		return sheet.m_book;
	}

	private boolean is(int part)
	{
		return (defined & (1 << part)) != 0;
	}

	private void set(int part, boolean isDefined)
	{
		if (isDefined)
			defined |= 1 << part;
		else
			defined &= ~(1 << part);
	}

	/**
	 * The defined parts as a cell format, which can be read or applied to cells.
	 */
	public CellFormat getCellFormat()
	{
		CellFormat format = new CellFormat(getBook());
		format.setSheet(sheet);
		try
		{
			if (isFontDefined())
			{
				if (isFontStyleDefined() || isFontBoldDefined())
					format.setFontBold(fontBold);
				if (isFontStyleDefined() || isFontItalicDefined())
					format.setFontItalic(fontItalic);
				if (isFontStrikeoutDefined())
					format.setFontStrikeout(fontStrikeout);
				if (isFontUnderlineDefined())
					format.setFontUnderline(fontUnderline != 0);
				if (isFontColorDefined())
					format.setFontColorIndex(fontColor);
				if (isFontSizeDefined())
					format.setFontSize(fontSizeTwips);
			}
			if (isBorderDefined())
			{
				BorderFormat borders = format.getBorderFormat();
				if (isTopBorderDefined())
					borders.setStyleAndColorIndex(BorderSide.eBorderTop, (short) border.m_nTopStyle, border.m_nTopColor.getIndex());
				if (isLeftBorderDefined())
					borders.setStyleAndColorIndex(BorderSide.eBorderLeft, (short) border.m_nLeftStyle, border.m_nLeftColor.getIndex());
				if (isBottomBorderDefined())
					borders.setStyleAndColorIndex(BorderSide.eBorderBottom, (short) border.m_nBottomStyle, border.m_nBottomColor.getIndex());
				if (isRightBorderDefined())
					borders.setStyleAndColorIndex(BorderSide.eBorderRight, (short) border.m_nRightStyle, border.m_nRightColor.getIndex());
			}
			if (isPatternDefined())
			{
				if (isFillPatternDefined())
					format.setPattern(fillPattern);
				if (isPatternFGDefined())
					format.setPatternFGIndex(fgColor.getIndex());
				if (isPatternBGDefined())
					format.setPatternBGIndex(bgColor.getIndex());
			}
			if (isAlignDefined())
			{
				if (isHAlignDefined())
					format.setHorizontalAlignment((short) hAlignment);
				if (isVAlignDefined())
					format.setVerticalAlignment((short) vAlignment);
				if (isWrapDefined())
				{
					format.setWordWrap(wrap);
					format.align().setShrinkToFit(shrinkToFit);
				}
				if (isRotateDefined())
					format.setOrientation(rotation);
				if (isIndentDefined())
					format.align().setIndent(indent);
				if (isReadingOrderDefined())
					format.setReadingOrder(readingOrder);
			}
			if (isValueFormatDefined() && valueFormat != null)
				format.setValueFormat(valueFormat);
			if (isProtectDefined())
			{
				if (isLockedDefined())
					format.setLocked(locked);
				if (isHiddenDefined())
					format.setHidden(hidden);
			}
		}
		catch (CellException e)
		{
			// a value the format refuses stays undefined
		}
		return format;
	}

	/**
	 * Takes every part of src (a dxf read for this format).
	 */
	public void setCustomFormat(SheetItem src)
	{
		copyParts(src);
	}

	private void copyParts(SheetItem src)
	{
		defined = src.defined;
		fontBold = src.fontBold;
		fontItalic = src.fontItalic;
		fontStrikeout = src.fontStrikeout;
		fontUnderline = src.fontUnderline;
		fontColor = src.fontColor;
		fontSizeTwips = src.fontSizeTwips;
		border = new BorderStyle(src.border);
		fillPattern = src.fillPattern;
		fgColor = src.fgColor;
		bgColor = src.bgColor;
		hAlignment = src.hAlignment;
		vAlignment = src.vAlignment;
		wrap = src.wrap;
		shrinkToFit = src.shrinkToFit;
		rotation = src.rotation;
		indent = src.indent;
		readingOrder = src.readingOrder;
		valueFormat = src.valueFormat;
		customValueFormat = src.customValueFormat;
		locked = src.locked;
		hidden = src.hidden;
	}

	@Override
	public void copy(BufferKey source, CopyContext context)
	{
		copyParts((SheetItem) source);
	}

	@Override
	public boolean equals(BufferKey other)
	{
		if (other == this)
			return true;
		if (!(other instanceof SheetItem))
			return false;
		SheetItem o = (SheetItem) other;
		return defined == o.defined && fontBold == o.fontBold && fontItalic == o.fontItalic
				&& fontStrikeout == o.fontStrikeout && fontUnderline == o.fontUnderline && fontColor == o.fontColor
				&& fontSizeTwips == o.fontSizeTwips && border.equals(o.border) && fillPattern == o.fillPattern
				&& fgColor.equals(o.fgColor) && bgColor.equals(o.bgColor) && hAlignment == o.hAlignment
				&& vAlignment == o.vAlignment && wrap == o.wrap && shrinkToFit == o.shrinkToFit
				&& rotation == o.rotation && indent == o.indent && readingOrder == o.readingOrder
				&& valueFormat == o.valueFormat && customValueFormat == o.customValueFormat && locked == o.locked
				&& hidden == o.hidden;
	}

	@Override
	public int compare(BufferKey other, CopyContext context)
	{
		return equals(other) ? 0 : 1;
	}

	/** True when no part is defined. */
	@Override
	public boolean isEmpty()
	{
		return !isFontDefined() && !isBorderDefined() && !isPatternDefined() && !isAlignDefined()
				&& !isValueFormatDefined() && !isProtectDefined();
	}

	// ---------------------------------------------------------------- font

	public boolean isFontDefined() { return is(FONT); }
	public void setIsFontDefined(boolean b) { set(FONT, b); }
	public boolean isFontStyleDefined() { return is(FONT_STYLE); }
	public void setIsFontStyleDefined(boolean b) { set(FONT_STYLE, b); }
	public boolean isFontBoldDefined() { return is(FONT_BOLD); }
	public void setIsFontBoldDefined(boolean b) { set(FONT_BOLD, b); }
	public boolean isFontItalicDefined() { return is(FONT_ITALIC); }
	public void setIsFontItalicDefined(boolean b) { set(FONT_ITALIC, b); }
	public boolean isFontStrikeoutDefined() { return is(FONT_STRIKEOUT); }
	public void setIsFontStrikeoutDefined(boolean b) { set(FONT_STRIKEOUT, b); }
	public boolean isFontUnderlineDefined() { return is(FONT_UNDERLINE); }
	public void setIsFontUnderlineDefined(boolean b) { set(FONT_UNDERLINE, b); }
	public boolean isFontColorDefined() { return is(FONT_COLOR); }
	public void setIsFontColorDefined(boolean b) { set(FONT_COLOR, b); }
	public boolean isFontSizeDefined() { return is(FONT_SIZE); }
	public void setIsFontSizeDefined(boolean b) { set(FONT_SIZE, b); }

	public boolean isFontBold() { return fontBold; }
	public void setIsFontBold(boolean b) { fontBold = b; }
	public boolean isFontItalic() { return fontItalic; }
	public void setIsFontItalic(boolean b) { fontItalic = b; }
	public boolean isFontStrikeout() { return fontStrikeout; }
	public void setIsFontStrikeout(boolean b) { fontStrikeout = b; }
	/** 0 none, 1 single, 2 double ... as a font record gives it. */
	public short getFontUnderline() { return fontUnderline; }
	public void setFontUnderline(short underline) { fontUnderline = underline; }
	/** A palette index. */
	public int getFontColor() { return fontColor; }
	public void setFontColor(int colorIndex) { fontColor = colorIndex; }
	public int getFontSizeTwips() { return fontSizeTwips; }
	public void setFontSizeTwips(int twips) { fontSizeTwips = twips; }

	// ---------------------------------------------------------------- border

	public boolean isBorderDefined() { return is(BORDER); }
	public void setIsBorderDefined(boolean b) { set(BORDER, b); }
	public boolean isTopBorderDefined() { return is(TOP_BORDER); }
	public void setIsTopBorderDefined(boolean b) { set(TOP_BORDER, b); }
	public boolean isLeftBorderDefined() { return is(LEFT_BORDER); }
	public void setIsLeftBorderDefined(boolean b) { set(LEFT_BORDER, b); }
	public boolean isBottomBorderDefined() { return is(BOTTOM_BORDER); }
	public void setIsBottomBorderDefined(boolean b) { set(BOTTOM_BORDER, b); }
	public boolean isRightBorderDefined() { return is(RIGHT_BORDER); }
	public void setIsRightBorderDefined(boolean b) { set(RIGHT_BORDER, b); }

	/** The border lines, changed in place. */
	public BorderStyle getBorder() { return border; }

	// ---------------------------------------------------------------- fill

	public boolean isPatternDefined() { return is(PATTERN); }
	public void setIsPatternDefined(boolean b) { set(PATTERN, b); }
	public boolean isFillPatternDefined() { return is(FILL_PATTERN); }
	public void setIsFillPatternDefined(boolean b) { set(FILL_PATTERN, b); }
	public boolean isPatternFGDefined() { return is(PATTERN_FG); }
	public void setIsPatternFGDefined(boolean b) { set(PATTERN_FG, b); }
	public boolean isPatternBGDefined() { return is(PATTERN_BG); }
	public void setIsPatternBGDefined(boolean b) { set(PATTERN_BG, b); }

	public byte getFillPattern() { return fillPattern; }
	public void setFillPattern(byte pattern) { fillPattern = pattern; }
	public BorderColor getFGColor() { return fgColor; }
	public void setFGColor(BorderColor color) { fgColor = color; }
	public BorderColor getBGColor() { return bgColor; }
	public void setBGColor(BorderColor color) { bgColor = color; }

	// ---------------------------------------------------------------- alignment

	public boolean isAlignDefined() { return is(ALIGN); }
	public void setIsAlignDefined(boolean b) { set(ALIGN, b); }
	public boolean isHAlignDefined() { return is(HALIGN); }
	public void setIsHAlignDefined(boolean b) { set(HALIGN, b); }
	public boolean isVAlignDefined() { return is(VALIGN); }
	public void setIsVAlignDefined(boolean b) { set(VALIGN, b); }
	public boolean isWrapDefined() { return is(WRAP); }
	public void setIsWrapDefined(boolean b) { set(WRAP, b); }
	public boolean isRotateDefined() { return is(ROTATE); }
	public void setIsRotateDefined(boolean b) { set(ROTATE, b); }
	public boolean isJustifyDefined() { return is(JUSTIFY); }
	public void setIsJustifyDefined(boolean b) { set(JUSTIFY, b); }
	public boolean isIndentDefined() { return is(INDENT); }
	public void setIsIndentDefined(boolean b) { set(INDENT, b); }
	public boolean isShrinkToFitDefined() { return is(SHRINK_TO_FIT); }
	public void setIsShrinkToFitDefined(boolean b) { set(SHRINK_TO_FIT, b); }
	public boolean isReadingOrderDefined() { return is(READING_ORDER); }
	public void setIsReadingOrderDefined(boolean b) { set(READING_ORDER, b); }

	/** The cell horizontal alignment code (0 general .. 7 distributed). */
	public int getHAlignment() { return hAlignment; }
	public void setHAlignment(int align) { hAlignment = align; }
	/** The cell vertical alignment code (0 top .. 4 distributed). */
	public int getVAlignment() { return vAlignment; }
	public void setVAlignment(int align) { vAlignment = align; }
	public boolean isWrap() { return wrap; }
	public void setIsWrap(boolean b) { wrap = b; }
	public boolean isShrinkToFit() { return shrinkToFit; }
	public void setIsShrinkToFit(boolean b) { shrinkToFit = b; }
	/** Degrees -90..90, or 91 for top to bottom. */
	public short getRotation() { return rotation; }
	public void setRotation(short degrees) { rotation = degrees; }
	public int getIndent() { return indent; }
	public void setIndent(int level) { indent = level; }
	public short getReadingOrder() { return readingOrder; }
	public void setReadingOrder(short order) { readingOrder = order; }

	// ---------------------------------------------------------------- number format and protection

	public boolean isValueFormatDefined() { return is(VALUE_FORMAT); }
	public void setIsValueFormatDefined(boolean b) { set(VALUE_FORMAT, b); }
	public ValueFormat getValueFormat() { return valueFormat; }
	public void setValueFormat(ValueFormat format) { valueFormat = format; }
	/** True when the number format is written as a code rather than a built-in format number. */
	public boolean isCustomValueFormat() { return customValueFormat; }
	public void setIsCustomValueFormat(boolean b) { customValueFormat = b; }

	public boolean isProtectDefined() { return is(PROTECT); }
	public void setIsProtectDefined(boolean b) { set(PROTECT, b); }
	public boolean isLockedDefined() { return is(LOCKED); }
	public void setIsLockedDefined(boolean b) { set(LOCKED, b); }
	public boolean isHiddenDefined() { return is(HIDDEN); }
	public void setIsHiddenDefined(boolean b) { set(HIDDEN, b); }
	public boolean isLocked() { return locked; }
	public void setIsLocked(boolean b) { locked = b; }
	public boolean isHidden() { return hidden; }
	public void setIsHidden(boolean b) { hidden = b; }
}
