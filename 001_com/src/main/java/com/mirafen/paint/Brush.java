package com.mirafen.paint;

import com.mirafen.util.BufferKey;
import com.mirafen.util.CopyContext;

/**
 * A fill by style code: 0 hollow, 1 solid, 2 to 18 patterns, 51 to 64 gradients, 65 to 88 the
 * standard textures and 89 a named (user) texture; with a fill color and a pattern color.
 */
public class Brush extends BrushType
{
	public static final int HOLLOW = 0;
	public static final int SOLID = 1;

	private int style = SOLID;
	private int fillColor;
	private int patternColor = 0xffffff;

	public Brush()
	{
	}

	public static boolean isPattern(int style)
	{
		return style >= 2 && style <= 18;
	}

	public static boolean isGradient(short style)
	{
		return style >= 51 && style <= 64;
	}

	public static boolean isStandardTexture(short style)
	{
		return style >= 65 && style <= 88;
	}

	public static boolean isNamedTexture(short style)
	{
		return style == 89;
	}

	/**
	 * Sets style and colors; with invert, the fill and pattern colors are swapped.
	 */
	public void set(int style, int fillColor, int patternColor, boolean invert)
	{
		this.style = style;
		this.fillColor = invert ? patternColor : fillColor;
		this.patternColor = invert ? fillColor : patternColor;
	}

	public void copy(Brush src)
	{
		set(src.style, src.fillColor, src.patternColor, false);
	}

	@Override
	public void copy(BufferKey source, CopyContext context)
	{
		copy((Brush) source);
	}

	@Override
	public boolean isSolid()
	{
		return style == SOLID;
	}

	@Override
	public boolean isPattern()
	{
		return isPattern(style);
	}

	@Override
	public boolean isGradient()
	{
		return isGradient((short) style);
	}

	@Override
	public boolean isTexture()
	{
		return isStandardTexture((short) style) || isNamedTexture((short) style);
	}

	@Override
	public boolean isNamedTexture()
	{
		return isNamedTexture((short) style);
	}

	@Override
	public boolean isHollow()
	{
		return style == HOLLOW;
	}

	@Override
	public void setSolid()
	{
		style = SOLID;
	}

	@Override
	public void invert()
	{
		int t = fillColor;
		fillColor = patternColor;
		patternColor = t;
	}

	@Override
	public int getFillColor()
	{
		return fillColor;
	}

	@Override
	public int getPatternColor()
	{
		return patternColor;
	}

	@Override
	public boolean setFillColor(int color)
	{
		boolean changed = fillColor != color;
		fillColor = color;
		return changed;
	}

	@Override
	public boolean setPatternColor(int color)
	{
		boolean changed = patternColor != color;
		patternColor = color;
		return changed;
	}
}
