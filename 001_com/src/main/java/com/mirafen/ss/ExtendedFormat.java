package com.mirafen.ss;

import com.mirafen.paint.BorderColor;
import com.mirafen.paint.BorderStyle;
import com.mirafen.paint.Font;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CopyContext;
import com.mirafen.util.HintedBase;
import com.mirafen.util.ValueFormat;

/**
 * A cell format as the book's format table holds it (one extended format record): font, number
 * format, validation rule, protection, alignment, borders and fill, and which of these groups
 * the format sets itself rather than taking from its parent style. Formats are shared by many
 * cells and are not changed in place: a changed copy is registered through Book.newFormat.
 */
public class ExtendedFormat extends HintedBase
{
	private Book book;

	public Font m_font;
	public ValueFormat m_valueFormat;
	public ValidationRule validationRule;

	// protection
	public boolean m_bLocked = true;
	public boolean m_bHidden;
	/** a style record rather than a cell format */
	public boolean m_bStyle;
	private boolean m_b123Prefix;
	public int parentIndex = 4095;
	public ExtendedFormat parent;

	// alignment
	private short m_eHAlignment;
	private int m_nIndent;
	public boolean m_bWrap;
	public short m_eVAlignment = 2;
	public short m_eOrientation;
	public boolean m_bMergeCells;
	public short m_eReadingOrder;
	public boolean m_bShrinkToFit;

	// which attribute groups this format defines
	public boolean m_bUseFormat, m_bUseFont, m_bUseAlignmentAndWrap, m_bUseBorder, m_bUsePattern, m_bUseLockedAndHidden;

	// fill and borders
	public int m_nFillPattern;
	public BorderColor m_nFGColor = new BorderColor(64);
	public BorderColor m_nBGColor = new BorderColor(65);
	public int gradientStyle;
	public int gradientVar;
	public boolean m_isPivotRangeButton;
	public BorderStyle m_border = new BorderStyle();

	// scan marks of CellFormat's range walk and of garbage collection
	private boolean checked, visited, used;

	public ExtendedFormat()
	{
	}

	public ExtendedFormat(Book book, Font font, ValueFormat valueFormat, ValidationRule rule)
	{
		this.book = book;
		m_font = font;
		m_valueFormat = valueFormat;
		validationRule = rule;
	}

	protected ExtendedFormat(ExtendedFormat source, CopyContext context)
	{
		super(source, context);
	}

	@Override
	protected void sharedCopy(BufferKey source, CopyContext context)
	{
		ExtendedFormat src = (ExtendedFormat) source;
		copyFields(src);
		if (context != null && src.book != null)
		{
			book = (Book) Helpers.getDstCopy(src.book, context);
			if (book != src.book && book != null)
			{
				m_font = book.newFont(src.m_font);
				m_valueFormat = book.newValueFormat(src.m_valueFormat);
			}
		}
	}

	private void copyFields(ExtendedFormat src)
	{
		book = src.book;
		m_font = src.m_font;
		m_valueFormat = src.m_valueFormat;
		validationRule = src.validationRule;
		m_bLocked = src.m_bLocked;
		m_bHidden = src.m_bHidden;
		m_bStyle = src.m_bStyle;
		m_b123Prefix = src.m_b123Prefix;
		parentIndex = src.parentIndex;
		parent = src.parent;
		m_eHAlignment = src.m_eHAlignment;
		m_nIndent = src.m_nIndent;
		m_bWrap = src.m_bWrap;
		m_eVAlignment = src.m_eVAlignment;
		m_eOrientation = src.m_eOrientation;
		m_bMergeCells = src.m_bMergeCells;
		m_eReadingOrder = src.m_eReadingOrder;
		m_bShrinkToFit = src.m_bShrinkToFit;
		m_bUseFormat = src.m_bUseFormat;
		m_bUseFont = src.m_bUseFont;
		m_bUseAlignmentAndWrap = src.m_bUseAlignmentAndWrap;
		m_bUseBorder = src.m_bUseBorder;
		m_bUsePattern = src.m_bUsePattern;
		m_bUseLockedAndHidden = src.m_bUseLockedAndHidden;
		m_nFillPattern = src.m_nFillPattern;
		m_nFGColor = src.m_nFGColor;
		m_nBGColor = src.m_nBGColor;
		gradientStyle = src.gradientStyle;
		gradientVar = src.gradientVar;
		m_isPivotRangeButton = src.m_isPivotRangeButton;
		m_border = new BorderStyle(src.m_border);
	}

	/**
	 * Sets every attribute at once, as a format record gives them.
	 */
	public void init(Font font, ValueFormat valueFormat, ValidationRule rule, boolean locked, boolean hidden,
			boolean style, boolean prefix123, int parentIndex, ExtendedFormat parent, short hAlignment, int indent,
			boolean wrap, short vAlignment, short orientation, boolean mergeCells, short readingOrder, boolean useFormat,
			boolean useFont, boolean useAlignmentAndWrap, boolean useBorder, boolean usePattern,
			boolean useLockedAndHidden, int fillPattern, int fgColor, int bgColor, boolean pivotButton)
	{
		m_font = font;
		m_valueFormat = valueFormat;
		validationRule = rule;
		m_bLocked = locked;
		m_bHidden = hidden;
		m_bStyle = style;
		m_b123Prefix = prefix123;
		this.parentIndex = parentIndex;
		this.parent = parent;
		m_eHAlignment = hAlignment;
		m_nIndent = indent;
		m_bWrap = wrap;
		m_eVAlignment = vAlignment;
		m_eOrientation = orientation;
		m_bMergeCells = mergeCells;
		m_eReadingOrder = readingOrder;
		m_bUseFormat = useFormat;
		m_bUseFont = useFont;
		m_bUseAlignmentAndWrap = useAlignmentAndWrap;
		m_bUseBorder = useBorder;
		m_bUsePattern = usePattern;
		m_bUseLockedAndHidden = useLockedAndHidden;
		m_nFillPattern = fillPattern;
		m_nFGColor = new BorderColor(fgColor);
		m_nBGColor = new BorderColor(bgColor);
		m_isPivotRangeButton = pivotButton;
	}

	public Book getBook()
	{
		return book;
	}

	/**
	 * An equal format whose font and number format are the target book's.
	 */
	public ExtendedFormat copyTo(Book target)
	{
		ExtendedFormat copy = new ExtendedFormat();
		copy.copyFields(this);
		copy.book = target;
		if (m_font != null)
			copy.m_font = target.newFont(m_font);
		if (m_valueFormat != null)
			copy.m_valueFormat = target.newValueFormat(m_valueFormat);
		if (validationRule == null)
			copy.validationRule = target.getValidationRule(0);
		return copy;
	}

	public Font getFont()
	{
		return m_font;
	}

	public void setFont(Font font)
	{
		m_font = font;
	}

	public ValueFormat getValueFormat()
	{
		return m_valueFormat;
	}

	public void setValueFormat(ValueFormat format)
	{
		m_valueFormat = format;
	}

	public ValidationRule getValidationRule()
	{
		return validationRule;
	}

	public void setValidationRule(ValidationRule rule)
	{
		validationRule = rule;
	}

	public boolean isLocked()
	{
		return m_bLocked;
	}

	public boolean isHidden()
	{
		return m_bHidden;
	}

	public boolean is123Prefix()
	{
		return m_b123Prefix;
	}

	public void set123Prefix(boolean on)
	{
		m_b123Prefix = on;
	}

	/**
	 * Sets the fill pattern and its foreground and background colors.
	 */
	public void setPattern(int pattern, BorderColor fgColor, BorderColor bgColor)
	{
		m_nFillPattern = pattern;
		m_nFGColor = fgColor;
		m_nBGColor = bgColor;
	}

	public short getHorizontalAlignment()
	{
		return m_eHAlignment;
	}

	public void setHorizontalAlignment(short alignment)
	{
		m_eHAlignment = alignment;
	}

	public int getIndent()
	{
		return m_nIndent;
	}

	public void setIndent(int indent)
	{
		m_nIndent = indent;
	}

	public boolean isChecked()
	{
		return checked;
	}

	public void setChecked()
	{
		checked = true;
	}

	public void clearChecked()
	{
		checked = false;
	}

	public boolean isVisited()
	{
		return visited;
	}

	public void markVisited()
	{
		visited = true;
	}

	public void clearVisited()
	{
		visited = false;
	}

	/**
	 * Marks the format and what it refers to as in use, for the book's garbage collection.
	 */
	public void setUsed()
	{
		used = true;
		if (book != null)
		{
			book.m_formats.makeNewIndex(this);
			if (m_font != null)
				book.m_fonts.makeNewIndex(m_font);
			if (m_valueFormat != null)
				book.m_valFormats.makeNewIndex(m_valueFormat);
			if (validationRule != null)
				book.m_validationRules.makeNewIndex(validationRule);
		}
		if (parent != null && parent != this && !parent.used)
			parent.setUsed();
	}

	public boolean isUsed()
	{
		return used;
	}

	/**
	 * Formats are equal when every attribute is (fonts and number formats by identity, since the
	 * book stores each once).
	 */
	@Override
	public boolean equals(BufferKey other)
	{
		if (other == this)
			return true;
		if (!(other instanceof ExtendedFormat))
			return false;
		ExtendedFormat f = (ExtendedFormat) other;
		return m_font == f.m_font && m_valueFormat == f.m_valueFormat && validationRule == f.validationRule
				&& m_bLocked == f.m_bLocked && m_bHidden == f.m_bHidden && m_bStyle == f.m_bStyle
				&& m_b123Prefix == f.m_b123Prefix && parentIndex == f.parentIndex && m_eHAlignment == f.m_eHAlignment
				&& m_nIndent == f.m_nIndent && m_bWrap == f.m_bWrap && m_eVAlignment == f.m_eVAlignment
				&& m_eOrientation == f.m_eOrientation && m_bMergeCells == f.m_bMergeCells
				&& m_eReadingOrder == f.m_eReadingOrder && m_bShrinkToFit == f.m_bShrinkToFit
				&& m_bUseFormat == f.m_bUseFormat && m_bUseFont == f.m_bUseFont
				&& m_bUseAlignmentAndWrap == f.m_bUseAlignmentAndWrap && m_bUseBorder == f.m_bUseBorder
				&& m_bUsePattern == f.m_bUsePattern && m_bUseLockedAndHidden == f.m_bUseLockedAndHidden
				&& m_nFillPattern == f.m_nFillPattern && m_nFGColor.equals(f.m_nFGColor)
				&& m_nBGColor.equals(f.m_nBGColor) && gradientStyle == f.gradientStyle && gradientVar == f.gradientVar
				&& m_isPivotRangeButton == f.m_isPivotRangeButton && m_border.equals(f.m_border);
	}

	@Override
	public int compare(BufferKey other)
	{
		return equals(other) ? 0 : 1;
	}
}
