package com.mirafen.paint;

import com.mirafen.util.BufferBase;

/**
 * What a fill is: solid, a pattern (fill color over the pattern color), a gradient, a texture
 * or hollow, with its colors. Brush is the plain kind; the drawing layer's fill formats are
 * another.
 */
public abstract class BrushType extends BufferBase
{
	public abstract boolean isSolid();

	public abstract boolean isPattern();

	public abstract boolean isGradient();

	public abstract boolean isTexture();

	public abstract boolean isNamedTexture();

	/** nothing is painted */
	public abstract boolean isHollow();

	public abstract void setSolid();

	/** swaps the fill and pattern colors */
	public abstract void invert();

	public abstract int getFillColor();

	public abstract int getPatternColor();

	/** returns whether the color changed */
	public abstract boolean setFillColor(int color);

	public abstract boolean setPatternColor(int color);
}
