package com.mirafen.ss;

import com.mirafen.paint.Palette;
import com.mirafen.util.CellUtilException;

import java.util.Arrays;

/**
 * Holds parameters that specify the border around a cell.
 * You can set the properties for each side of the border independently or use the EProperty enumeration to select the side of the border.
 *
 * @see EStyle
 */

public class BorderFormat extends com.mirafen.paint.CellStyleBase implements BorderSide
{
	/**
	 * Both arrays have seven slots indexed by EProperty.getValue(); a colour slot holds a palette
	 * index or an RGB value with the top byte set.
	 */
	private final EStyle[] styles;
	private final int[] asPaletteIndex;

	protected BorderFormat(BorderFormat src, com.mirafen.util.CopyContext context)
	{
		super(src, context);
		this.styles = (EStyle[])Helpers.shallowClone(src.styles, context);
		this.asPaletteIndex = Helpers.clone(src.asPaletteIndex);
	}

	public BorderFormat(com.mirafen.paint.CellContext parent)
	{
		super(parent);
		this.styles = new EStyle[7];
		this.asPaletteIndex = new int[7];
	}

	@Override
	public void init() {
		super.init();        
		// Styles start as none; colours stay at 0 from array creation.
		Arrays.fill(styles, eBorderNone);
	}

	@Override
	public com.mirafen.util.CloneableNode newInstance(com.mirafen.util.CopyContext context)
	{
		return new BorderFormat(this, context);
	}
	// ---------------------
	// -- public interface

	/** Removes all borders. */
	public void clearAll()
	{
		// Sets the seven sides plus the inside borders so that every side is marked as defined and
		// changed, not just reset.
		setStyleAndColorIndex(eBorderBottom,eBorderNone,0);
		setStyleAndColorIndex(eBorderDiagDown,eBorderNone,0);
		setStyleAndColorIndex(eBorderDiagUp,eBorderNone,0);
		setStyleAndColorIndex(eBorderInsideHoriz,eBorderNone,0);
		setStyleAndColorIndex(eBorderInsideVert,eBorderNone,0);
		setStyleAndColorIndex(eBorderLeft,eBorderNone,0);
		setStyleAndColorIndex(eBorderRight,eBorderNone,0);
		setStyleAndColorIndex(eBorderTop,eBorderNone,0);
	}

	/**
	 * Clears the border on the specified side.
	 *
	 * @param prop Location property (bottom, diagdown, etc) of cursor cell.
	 * */
	public void clear(BorderSide.EProperty prop)
	{
		setStyleAndColorIndex(prop, eBorderNone, 0);
	}

	/**
	 * @param prop Location property (bottom, diagdown, etc) of cursor cell.
	 * */
	public int getColor(BorderSide.EProperty prop)
	{
		return getRGB(asPaletteIndex[prop.getValue()]);
	}
	/**
	 * @param prop Location property (bottom, diagdown, etc) of cursor cell.
	 * */
	public int getColorIndex(BorderSide.EProperty prop)
	{
		return getPalette().asPaletteIndex(asPaletteIndex[prop.getValue()]);
	}

	/**
	 * @param prop Location property (bottom, diagdown, etc) of cursor cell.
	 * */
	public EStyle getStyle(BorderSide.EProperty prop)
	{
		return styles[prop.getValue()];
	}

	/**
	 * @param prop Location property (bottom, diagdown, etc) of cursor cell.
	 * */
	public boolean isColorIndex(BorderSide.EProperty prop)
	{
		return Palette.isPaletteColor(asPaletteIndex[prop.getValue()]);
	}

	/**
	 * @param prop Location property (bottom, diagdown, etc) of cursor cell.
	 * @param style Style of the border.
	 * @param color Color of the border, specified by RGB value.
	 * */
	public void setStyleAndColor(BorderSide.EProperty prop, EStyle style, int color)
	{
		this.setStyle(prop, style);
		this.setColor(prop, color);
	}

	/**
	 * @param prop Location property (bottom, diagdown, etc) of cursor cell.
	 * @param style Style of the border.
	 * @param colorIndex Index to color in the palette.
	 * */
	public void setStyleAndColorIndex(BorderSide.EProperty prop, EStyle style, int colorIndex)
	{
		setStyle(prop, style);
		setColorIndex(prop, colorIndex);
	}

	/**
	 * @param prop Location property (bottom, diagdown, etc) of cursor cell.
	 * @param style Style of the border.
	 * */
	public boolean isSameStyle(BorderSide.EProperty prop, short style)
	{
		try
		{
			// A style code outside 0 to 13 counts as a mismatch rather than an error.
			return getStyle(prop) == styleForCode(style);
		}
		catch (CellUtilException e)
		{
			return false;
		}
	}

	/**
	 * @param prop Location property (bottom, diagdown, etc) of cursor cell.
	 * @param color Color of the border, specified by RGB value.
	 * */
	public void setColor(BorderSide.EProperty prop, int color)
	{
		// Forcing the top byte to 0xFF marks the value as RGB, distinct from a small palette
		// index.
		asPaletteIndex[prop.getValue()] = color | (0xFF000000);
		setDefineProp(prop, true);
		setChangeProp(prop, true);
	}

	/**
	 * @param prop Location property (bottom, diagdown, etc) of cursor cell.
	 * @param colorIndex Index to color in the palette.
	 * */
	public void setColorIndex(BorderSide.EProperty prop, int colorIndex)
	{
		asPaletteIndex[prop.getValue()] = colorIndex;
		setDefineProp(prop, true);
		setChangeProp(prop, true);
	}

	/**
	 * @param prop Location property (bottom, diagdown, etc) of cursor cell.
	 * @param style Style of the border.
	 * */
	public void setStyle(BorderSide.EProperty prop, short style) throws CellUtilException
	{
		setStyle(prop, styleForCode(style));
	}

	/**
	 * @param prop Location property (bottom, diagdown, etc) of cursor cell.
	 * @param style Style of the border.
	 * */
	public void setStyle(BorderSide.EProperty prop, EStyle style)
	{
		styles[prop.getValue()] = style;
		setDefineProp(prop, true);
		setChangeProp(prop, true);
	}
	
	/**
	 * @param prop Location property (bottom, diagdown, etc) of cursor cell.
	 * @param style Style of the border.
	 * @param colorIndex Index to color in the palette.
	 * */
	public void setStyleAndColorIndex(BorderSide.EProperty prop, short style, int colorIndex) throws CellUtilException
	{
		setStyleAndColorIndex(prop, styleForCode(style), colorIndex);
	}

	@Override
	public String toString() {
		return super.toString();
	}

	@Override
	public void validateProperty(com.mirafen.util.PropertySet.EProperty property) throws CellUtilException {
		if (!(property instanceof BorderSide.EProperty))
			throw new CellUtilException();
	}
  
	public void values2Indexes() {
		for (int i=0; i<asPaletteIndex.length; ++i)
			asPaletteIndex[i] = getPalette().asPaletteIndex(asPaletteIndex[i], 0);
	}

	protected EStyle styleForCode(short style) throws CellUtilException
	{
		// Codes 0 to 13 map to styles; any other code throws CellUtilException.
		switch (style)
		{
			case 0:
				return eBorderNone;
			case 1:
				return eBorderThin;
			case 2:
				return eBorderMedium;
			case 3:
				return eBorderDashed;
			case 4:
				return eBorderDotted;
			case 5:
				return eBorderThick;
			case 6:
				return eBorderDouble;
			case 7:
				return eBorderHair;
			case 8: 
				return eBorderMediumDashed;
			case 9:
				return eBorderDashDot;
			case 10:
				return eBorderMediumDashDot;
			case 11: 
				return eBorderDashDotDot;
			case 12:
				return eBorderMediumDashDotDot;
			case 13:
				return eBorderSlantedDashDot;
		}
		throw new CellUtilException();
	}

	@Override
	public void copy(com.mirafen.util.BufferKey bufferKey, com.mirafen.util.CopyContext c) {
		super.copy(bufferKey, c);
	}

	public void combine(BorderFormat borderFormat)
	{
		if (borderFormat.isDefined()) {
			// Only sides defined in the source are copied over, so undefined sides keep this
			// object's current values.
			if (borderFormat.isDefined(eBorderBottom))
				setStyleAndColorIndex(eBorderBottom, 
					borderFormat.styles[0], borderFormat.asPaletteIndex[0]);

			if (borderFormat.isDefined(eBorderDiagUp))
				setStyleAndColorIndex(eBorderDiagUp, 
					borderFormat.styles[1], borderFormat.asPaletteIndex[1]);

			// DiagDown reads slot 1, the same slot as DiagUp; both sides get the diagonal style.
			if (borderFormat.isDefined(eBorderDiagDown))
				setStyleAndColorIndex(eBorderDiagDown, 
					borderFormat.styles[1], borderFormat.asPaletteIndex[1]);

			if (borderFormat.isDefined(eBorderInsideHoriz))
				setStyleAndColorIndex(eBorderInsideHoriz, 
					borderFormat.styles[2], borderFormat.asPaletteIndex[2]);

			if (borderFormat.isDefined(eBorderInsideVert))
				setStyleAndColorIndex(eBorderInsideVert, 
					borderFormat.styles[3], borderFormat.asPaletteIndex[3]);

			if (borderFormat.isDefined(eBorderLeft))
				setStyleAndColorIndex(eBorderLeft, 
					borderFormat.styles[4], borderFormat.asPaletteIndex[4]);

			if (borderFormat.isDefined(eBorderRight))
				setStyleAndColorIndex(eBorderRight, 
					borderFormat.styles[5], borderFormat.asPaletteIndex[5]);

			if (borderFormat.isDefined(eBorderTop))
				setStyleAndColorIndex(eBorderTop, 
					borderFormat.styles[6], borderFormat.asPaletteIndex[6]);

		}
	}
	
	@Override
	public int compare(com.mirafen.util.BufferKey bufferKey, com.mirafen.util.CopyContext c)
	{
		int ret = super.compare(bufferKey, c);
		if (ret != 0)
			return ret;
		final BorderFormat borderFormat = (BorderFormat)bufferKey;

		// Returns only 0 or 1, so this is an equality test, not an ordering.
		for (int i=0; i<styles.length; ++i) 
			if (this.styles[i] != borderFormat.styles[i]) return 1;

		// Colours are compared as resolved RGB and ignored where this side has no border.
		for (int i=0; i<asPaletteIndex.length; ++i) 
			if ((this.styles[i] != eBorderNone &&
					this.getRGB(asPaletteIndex[i]) != borderFormat.getRGB(borderFormat.asPaletteIndex[i]))) 
				return 1;

		return 0;
	}  
}
