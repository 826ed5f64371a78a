package com.mirafen.paint;

/**
 * The fill of a shape or chart element as its writers read it: automatic, solid, pattern or
 * transparent, its colors (RGB) and pattern, or a gradient given as its DrawingML text.
 */
public interface FillFormat
{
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
