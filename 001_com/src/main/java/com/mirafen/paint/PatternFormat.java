package com.mirafen.paint;

import com.mirafen.util.EnumValue;
import com.mirafen.util.PropertyHolder;

/**
 * The pattern part of a fill: a pattern drawn in the fore color over the back color. The patterns
 * here are the ones cells know, by their cell pattern codes (1 solid, 2-18); drawing fills add
 * more (drawing.ShapeFillFormat, codes 19-49).
 */
public interface PatternFormat
{
	/** A fill pattern, known by its pattern code. */
	public static class EPattern extends EnumValue
	{
		public EPattern(short code)
		{
			super(code);
		}
	}

	/** The property keys of fill formats; all of them share one run of positions. */
	public static class EProperty extends PropertyHolder.EProperty
	{
		private static int nextPosition = 0;

		@Override
		public int getNextPosition()
		{
			synchronized (EProperty.class)
			{
				return nextPosition++;
			}
		}
	}

	public final static EProperty ePattern = new EProperty();
	public final static EProperty eForeColor = new EProperty();
	public final static EProperty eBackColor = new EProperty();

	public final static EPattern ePatternSolid = new EPattern((short) 1);
	public final static EPattern ePattern50Percent = new EPattern((short) 2);
	public final static EPattern ePattern70Percent = new EPattern((short) 3);
	public final static EPattern ePattern25Percent = new EPattern((short) 4);
	public final static EPattern ePatternDarkHorizontal = new EPattern((short) 5);
	public final static EPattern ePatternDarkVertical = new EPattern((short) 6);
	public final static EPattern ePatternDarkDownwardDiagonal = new EPattern((short) 7);
	public final static EPattern ePatternDarkUpwardDiagonal = new EPattern((short) 8);
	public final static EPattern ePatternSmallCheckerBoard = new EPattern((short) 9);
	public final static EPattern ePatternTrellis = new EPattern((short) 10);
	public final static EPattern ePatternLightHorizontal = new EPattern((short) 11);
	public final static EPattern ePatternLightVertical = new EPattern((short) 12);
	public final static EPattern ePatternLightDownwardDiagonal = new EPattern((short) 13);
	public final static EPattern ePatternLightUpwardDiagonal = new EPattern((short) 14);
	public final static EPattern ePatternSmallGrid = new EPattern((short) 15);
	public final static EPattern ePattern30Percent = new EPattern((short) 16);
	public final static EPattern ePattern20Percent = new EPattern((short) 17);
	public final static EPattern ePattern10Percent = new EPattern((short) 18);
}
