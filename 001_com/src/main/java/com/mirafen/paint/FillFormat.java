package com.mirafen.paint;

import com.mirafen.util.EnumValue;

/**
 * The fill of a shape or chart element as its writers read it: automatic, solid, pattern or
 * transparent, its colors (RGB) and pattern, or a gradient given as its DrawingML text.
 */
public interface FillFormat extends PatternFormat
{
	/** The kind of a fill. */
	public static class EType extends EnumValue
	{
		public EType()
		{
		}
	}

	public final static EType eFillSolid = new EType();
	public final static EType eFillPatterned = new EType();

	public final static EProperty eFillType = new EProperty();
	public final static EProperty eVisible = new EProperty();
	public final static EProperty eAuto = new EProperty();

	boolean isAuto();

	boolean isSolid();

	boolean isPattern();

	boolean isTransparent();

	/** The gradient fill as DrawingML, or null when the fill is no gradient. */
	String getGradientString();

	int getForegroundColor();

	int getBackgroundColor();

	int getPattern();
}
