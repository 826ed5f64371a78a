package com.mirafen.paint;

import com.mirafen.CellException;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CellUtilException;
import com.mirafen.util.CellValue;
import com.mirafen.util.CopyContext;
import com.mirafen.util.HintedBase;
import com.mirafen.util.NumberFormatBase;
import com.mirafen.util.PropertyException;
import com.mirafen.util.PropertySet;
import com.mirafen.util.PropertySetBase;
import com.mirafen.util.ValueFormat;

/**
 * Base of the cell format: its font, alignment, fill and number format parts, which the subclass
 * makes and hands out (getFontFormat, getAlignFormat, getFillFormat, getNumberFormat), and the
 * short property codes of the API: 0 font name, 1 size, 2 bold, 3 italic, 4 underline,
 * 5 strikeout, 6 font color, 7 outline, 8 shadow, 9 horizontal alignment, 10 vertical alignment,
 * 11 word wrap, 12 orientation, 13 fill pattern, 14 pattern fore color, 15 pattern back color,
 * 16 number format. A subclass maps its own codes in propertyFor and componentFor.
 * A property is defined when it holds one value for everything the format was read from, and in
 * use once it was set since init.
 */
public abstract class BaseFormat extends HintedBase implements CellContext
{
	private CellValue sampleValue;
	private boolean undefinedAlwaysAllowed;

	protected BaseFormat()
	{
	}

	protected BaseFormat(BaseFormat src, CopyContext context)
	{
		super(src, context);
	}

	public abstract CellAlignment getAlignFormat();

	protected abstract Button getFillFormat();

	public abstract FontAttributes getFontFormat();

	public abstract NumberFormatBase getNumberFormat();

	/**
	 * Starts over: nothing defined or in use. The parts are reset by the subclass.
	 */
	public void init()
	{
		sampleValue = null;
	}

	// ---------------------------------------------------------------- property codes

	/**
	 * The property key of a short property code.
	 */
	protected PropertySet.EProperty propertyFor(short s) throws PropertyException
	{
		switch (s)
		{
		case 0:
			return FontProperties.eName;
		case 1:
			return FontProperties.eSize;
		case 2:
			return FontProperties.eBold;
		case 3:
			return FontProperties.eItalic;
		case 4:
			return FontProperties.eUnderline;
		case 5:
			return FontProperties.eStrikethrough;
		case 6:
			return FontProperties.eColor;
		case 7:
			return FontProperties.eOutline;
		case 8:
			return FontProperties.eShadow;
		case 9:
			return CellAlignment2.eHorizontalAlignment;
		case 10:
			return CellAlignment2.eVerticalAlignment;
		case 11:
			return CellAlignment2.eWordWrap;
		case 12:
			return CellAlignment2.eOrientation;
		case 13:
			return PatternFormat.ePattern;
		case 14:
			return PatternFormat.eForeColor;
		case 15:
			return PatternFormat.eBackColor;
		case 16:
			return com.mirafen.util.NumberFormatSpec.eFormat;
		default:
			throw new PropertyException();
		}
	}

	/**
	 * The part that holds the property of a short code; null for an unknown code.
	 */
	protected PropertySetBase componentFor(short s)
	{
		if (s >= 0 && s <= 8)
			return getFontFormat();
		if (s >= 9 && s <= 12)
			return getAlignFormat();
		if (s >= 13 && s <= 15)
			return getFillFormat();
		if (s == 16)
			return getNumberFormat();
		return null;
	}

	/**
	 * True when the property of the code is defined; false for an unknown code.
	 */
	public boolean isDefineProp(short s)
	{
		PropertySetBase part = componentFor(s);
		if (part == null)
			return false;
		try
		{
			return part.isDefineProp(propertyFor(s));
		}
		catch (PropertyException e)
		{
			return false;
		}
	}

	public boolean isUndefined(short whichProperty) throws CellException
	{
		PropertySetBase part = componentFor(whichProperty);
		if (part == null)
			throw new PropertyException();
		return !part.isDefineProp(propertyFor(whichProperty));
	}

	/**
	 * Defines the property of the code (newIsDefined true) or makes it undefined.
	 */
	public void setUndefined(short whichProperty, boolean newIsDefined) throws CellException
	{
		PropertySetBase part = componentFor(whichProperty);
		if (part == null)
			throw new PropertyException();
		part.setDefineProp(propertyFor(whichProperty), newIsDefined);
	}

	public boolean isUsed(short whichProperty) throws CellException
	{
		PropertySetBase part = componentFor(whichProperty);
		if (part == null)
			throw new PropertyException();
		return part.isUseProp(propertyFor(whichProperty));
	}

	public void setUsed(short whichProperty, boolean isUsed) throws CellException
	{
		PropertySetBase part = componentFor(whichProperty);
		if (part == null)
			throw new PropertyException();
		part.setUseProp(propertyFor(whichProperty), isUsed);
	}

	public boolean isUndefinedAlwaysAllowed()
	{
		return undefinedAlwaysAllowed;
	}

	public void setUndefinedAlwaysAllowed(boolean allowed)
	{
		undefinedAlwaysAllowed = allowed;
	}

	// ---------------------------------------------------------------- all parts

	public void setAllDefined(boolean newDefined)
	{
		getFontFormat().setAllDefined(newDefined);
		getAlignFormat().setAllDefined(newDefined);
		getFillFormat().setAllDefined(newDefined);
		getNumberFormat().setAllDefined(newDefined);
	}

	public void setAllUsed(boolean isUsed)
	{
		getFontFormat().setAllUsed(isUsed);
		getAlignFormat().setAllUsed(isUsed);
		getFillFormat().setAllUsed(isUsed);
		getNumberFormat().setAllUsed(isUsed);
	}

	public void useAllFormats()
	{
		getFontFormat().useAll();
		getAlignFormat().useAll();
		getFillFormat().useAll();
		getNumberFormat().useAll();
	}

	public boolean isAnythingDefined()
	{
		return getFontFormat().isDefined() || getAlignFormat().isDefined() || getFillFormat().isDefined()
				|| getNumberFormat().isDefined();
	}

	/**
	 * Turns the colors given as RGB values into palette indexes before the format is applied.
	 */
	public void values2Indexes()
	{
		getFontFormat().values2Indexes();
	}

	/**
	 * Takes the properties that are defined in other.
	 */
	public void combine(BaseFormat other) throws CellException
	{
		getFontFormat().combine(other.getFontFormat());
		getAlignFormat().combine(other.getAlignFormat());
		getFillFormat().combine(other.getFillFormat());
		if (other.getNumberFormat().isDefineProp(com.mirafen.util.NumberFormatSpec.eFormat))
			getNumberFormat().setValueFormatObject(other.getNumberFormat().getValueFormatObject());
	}

	@Override
	public int compare(BufferKey other, CopyContext context)
	{
		if (other == this)
			return 0;
		BaseFormat f = (BaseFormat) other;
		int cmp = getFontFormat().compare(f.getFontFormat(), context);
		if (cmp == 0)
			cmp = getAlignFormat().compare(f.getAlignFormat(), context);
		if (cmp == 0)
			cmp = getFillFormat().compare(f.getFillFormat(), context);
		if (cmp == 0)
			cmp = getNumberFormat().compare(f.getNumberFormat(), context);
		if (cmp == 0)
		{
			ValueFormat a = getValueFormatObject(), b = f.getValueFormatObject();
			cmp = (a == b) ? 0 : (a == null || b == null) ? 1 : a.compare(b, context);
		}
		return cmp;
	}

	@Override
	protected void sharedCopy(BufferKey source, CopyContext context)
	{
		BaseFormat src = (BaseFormat) source;
		sampleValue = src.sampleValue;
		undefinedAlwaysAllowed = src.undefinedAlwaysAllowed;
		super.sharedCopy(source, context);
	}

	// ---------------------------------------------------------------- font

	public boolean isFontUsed()
	{
		return getFontFormat().isUsed();
	}

	/** Sets the font from a cell's font, or from its text runs when it has any. */
	public void setFont(Font font, FontRuns runs)
	{
		getFontFormat().set(font, runs);
	}

	/** Sets the font from the runs of the text between startPos and endPos. */
	public void setFont(Font font, FontRuns runs, int startPos, int endPos)
	{
		getFontFormat().set(font, runs, startPos, endPos);
	}

	/** Merges one more cell's font: properties that differ become undefined. */
	public void addFont(Font font, FontRuns runs)
	{
		getFontFormat().add(font, runs);
	}

	/** Writes the defined font properties into font. */
	public void getFont(Font font)
	{
		getFontFormat().get(font);
	}

	public String getFontName()
	{
		return getFontFormat().getName();
	}

	public void setFontName(String name)
	{
		getFontFormat().setName(name);
	}

	public int getFontColor()
	{
		return getFontFormat().getColor();
	}

	public void setFontColor(int color)
	{
		getFontFormat().setColor(color);
	}

	public int getFontColorIndex()
	{
		return getFontFormat().getColorIndex();
	}

	public void setFontColorIndex(int colorIndex)
	{
		getFontFormat().setColorIndex(colorIndex);
	}

	/** The font size in twips. */
	public int getFontSize()
	{
		return getFontFormat().getSizeTwips();
	}

	public void setFontSize(int twips) throws CellException
	{
		getFontFormat().setSizeTwips(twips);
	}

	public double getFontSizeInPoints()
	{
		return getFontFormat().getSizePoints();
	}

	public void setFontSizeInPoints(double points) throws CellException
	{
		getFontFormat().setSizePoints(points);
	}

	public boolean isFontBold()
	{
		return getFontFormat().isBold();
	}

	public void setFontBold(boolean bold)
	{
		getFontFormat().setBold(bold);
	}

	public boolean isFontItalic()
	{
		return getFontFormat().isItalic();
	}

	public void setFontItalic(boolean italic)
	{
		getFontFormat().setItalic(italic);
	}

	public boolean isFontUnderline()
	{
		return getFontFormat().getUnderline() != FontProperties.eUnderlineNone;
	}

	public void setFontUnderline(boolean underline)
	{
		getFontFormat().setUnderline(underline ? FontProperties.eUnderlineSingle : FontProperties.eUnderlineNone);
	}

	public boolean isFontStrikeout()
	{
		return getFontFormat().isStrikethrough();
	}

	public void setFontStrikeout(boolean strikeout)
	{
		getFontFormat().setStrikethrough(strikeout);
	}

	public boolean isFontOutline()
	{
		return getFontFormat().isOutline();
	}

	public void setFontOutline(boolean outline)
	{
		getFontFormat().setOutline(outline);
	}

	public boolean isFontShadow()
	{
		return getFontFormat().isShadow();
	}

	public void setFontShadow(boolean shadow)
	{
		getFontFormat().setShadow(shadow);
	}

	// ---------------------------------------------------------------- alignment

	public boolean isAlignmentUsed()
	{
		return getAlignFormat().isUsed();
	}

	/** Sets the alignment from a cell's codes. */
	public void setAlignment(short halign, short valign, short orientation, boolean wrap, short readingOrder)
			throws CellException
	{
		getAlignFormat().set(halign, valign, orientation, wrap, readingOrder);
	}

	/** Merges one more cell's alignment: properties that differ become undefined. */
	public void addAlignment(short halign, short valign, short orientation, boolean wrap, short readingOrder)
			throws CellException
	{
		getAlignFormat().add(halign, valign, orientation, wrap, readingOrder);
	}

	public short getHorizontalAlignment()
	{
		return getAlignFormat().getHorizontalAlignment().getValue();
	}

	public void setHorizontalAlignment(short halign) throws CellException
	{
		CellAlignment align = getAlignFormat();
		align.setHorizontalAlignment(align.getEHorizontal(halign));
	}

	public short getVerticalAlignment()
	{
		return getAlignFormat().getVerticalAlignment().getValue();
	}

	public void setVerticalAlignment(short valign) throws CellException
	{
		CellAlignment align = getAlignFormat();
		align.setVerticalAlignment(align.getEVertical(valign));
	}

	public boolean isWordWrap()
	{
		return getAlignFormat().isWordWrap();
	}

	public void setWordWrap(boolean wrap)
	{
		getAlignFormat().setWordWrap(wrap);
	}

	/** The orientation as a cell keeps it: degrees -90..90, or 91 for top to bottom. */
	public short getOrientation()
	{
		CellAlignment align = getAlignFormat();
		return align.getOrientation() == CellAlignment2.eOrientationCustom ? align.getRotation()
				: align.getOrientation().getValue();
	}

	public void setOrientation(short orientation) throws CellException
	{
		CellAlignment align = getAlignFormat();
		CellAlignment2.EOrientation value = align.getEOrientation(orientation);
		if (value == CellAlignment2.eOrientationCustom)
			align.setRotation(orientation);
		else
			align.setOrientation(value);
	}

	public short getReadingOrder()
	{
		return getAlignFormat().getReadingOrder().getValue();
	}

	public void setReadingOrder(short readingOrder) throws CellException
	{
		CellAlignment align = getAlignFormat();
		align.setReadingOrder(align.getEReadingOrder(readingOrder));
	}

	// ---------------------------------------------------------------- fill

	public boolean isBrushUsed()
	{
		return getFillFormat().isUsed();
	}

	/** The fill pattern code: 0 none, 1 solid, 2-18 the patterns. */
	public short getPattern()
	{
		return (short) getFillFormat().getPattern();
	}

	public void setPattern(short pattern)
	{
		try
		{
			getFillFormat().setPattern(pattern);
		}
		catch (CellUtilException e)
		{
			throw new IllegalArgumentException("pattern " + pattern, e);
		}
	}

	/** Sets the pattern and its colors (palette indexes). */
	public void setPattern(short pattern, int foreIndex, int backIndex) throws CellException
	{
		getFillFormat().setPattern(pattern, foreIndex, backIndex);
	}

	/** Merges one more cell's fill: properties that differ become undefined. */
	public void addPattern(short pattern, int foreIndex, int backIndex) throws CellException
	{
		getFillFormat().addPattern(pattern, foreIndex, backIndex);
	}

	public int getPatternFG()
	{
		return getFillFormat().getForeColor();
	}

	public void setPatternFG(int rgb)
	{
		getFillFormat().setForeColor(rgb);
	}

	public int getPatternFGIndex()
	{
		return getFillFormat().getForeColorIndex();
	}

	public void setPatternFGIndex(int index)
	{
		getFillFormat().setForeColorIndex(index);
	}

	public int getPatternBG()
	{
		return getFillFormat().getBackColor();
	}

	public void setPatternBG(int rgb)
	{
		getFillFormat().setBackColor(rgb);
	}

	public int getPatternBGIndex()
	{
		return getFillFormat().getBackColorIndex();
	}

	public void setPatternBGIndex(int index)
	{
		getFillFormat().setBackColorIndex(index);
	}

	// ---------------------------------------------------------------- number format

	public boolean isValueFormatUsed()
	{
		return getNumberFormat().isDefined();
	}

	public ValueFormat getValueFormatObject()
	{
		return getNumberFormat().getValueFormatObject();
	}

	public void setValueFormat(ValueFormat format)
	{
		getNumberFormat().setValueFormat(format);
	}

	/** Merges one more cell's number format: a different one makes it undefined. */
	public void addValueFormat(ValueFormat format)
	{
		NumberFormatBase number = getNumberFormat();
		if (!number.isUseProp(com.mirafen.util.NumberFormatSpec.eFormat))
		{
			number.setValueFormat(format);
			return;
		}
		ValueFormat own = number.getValueFormatObject();
		if (own != format && (own == null || format == null || own.compare(format, (CopyContext) null) != 0))
			number.setDefineProp(com.mirafen.util.NumberFormatSpec.eFormat, false);
	}

	/** The value that a number format dialog shows as its sample. */
	public CellValue getValueFormatSampleValue()
	{
		return sampleValue;
	}

	public void setValueFormatSampleValue(CellValue value)
	{
		sampleValue = value;
	}
}
