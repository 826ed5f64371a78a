package com.mirafen.paint;

import com.mirafen.util.BufferKey;
import com.mirafen.util.CopyContext;

/**
 * An outline by style code (1 solid, 2 dash, 3 dot, 4 dash-dot, 5 dash-dot-dot, 255 none),
 * weight in twips (0 is the thinnest line) and color.
 */
public class Pen extends PenType implements PenFormat
{
	public static final int SOLID = 1;
	public static final int NULL = 255;

	private int style = SOLID;
	private int weight;
	private int color;

	public Pen()
	{
	}

	/**
	 * Sets style, color and weight; with hairline, the weight is 0 whatever is given.
	 */
	public void set(int style, int color, int weight, boolean hairline)
	{
		this.style = style;
		this.color = color;
		this.weight = hairline ? 0 : weight;
	}

	public void copy(Pen src)
	{
		set(src.style, src.color, src.weight, false);
	}

	@Override
	public void copy(BufferKey source, CopyContext context)
	{
		copy((Pen) source);
	}

	@Override
	public boolean isNull()
	{
		return style == NULL;
	}

	@Override
	public int getStyle()
	{
		return style;
	}

	@Override
	public int getWeight()
	{
		return weight;
	}

	@Override
	public int getColor()
	{
		return color;
	}
}
