package com.mirafen.paint;

import com.mirafen.util.BufferBase;

/**
 * What an outline is: its line style, weight (in twips) and color; a null pen draws nothing.
 */
public abstract class PenType extends BufferBase
{
	public abstract boolean isNull();

	public abstract int getStyle();

	public abstract int getWeight();

	public abstract int getColor();
}
