package com.mirafen.ss;

import com.mirafen.util.EnumValue;
import com.mirafen.util.PropertyHolder;

/**
 * The borders of cells: the sides a border can be on, and the line styles by their cell border
 * codes (0 none to 13 slanted dash dot). The two diagonals share one line (one style and color
 * slot), as they do in a cell format.
 */
public interface BorderSide
{
	/** A side of a cell or range; getValue is its style and color slot (0-6). */
	public static class EProperty extends PropertyHolder.EProperty
	{
		private static int nextPosition = 0;
		private final int slot;

		EProperty(int slot)
		{
			this.slot = slot;
		}

		@Override
		public int getNextPosition()
		{
			synchronized (EProperty.class)
			{
				return nextPosition++;
			}
		}

		public int getValue()
		{
			return slot;
		}
	}

	/** A border line style, by its cell border code. */
	public static final class EStyle extends EnumValue
	{
		EStyle(short code)
		{
			super(code);
		}
	}

	public static final EProperty eBorderTop = new EProperty(0);
	public static final EProperty eBorderBottom = new EProperty(1);
	public static final EProperty eBorderLeft = new EProperty(2);
	public static final EProperty eBorderRight = new EProperty(3);
	public static final EProperty eBorderDiagUp = new EProperty(4);
	public static final EProperty eBorderDiagDown = new EProperty(4);
	public static final EProperty eBorderInsideHoriz = new EProperty(5);
	public static final EProperty eBorderInsideVert = new EProperty(6);

	/** The line style of a side. */
	EStyle getStyle(EProperty side);

	/** The palette index of a side's color. */
	int getColorIndex(EProperty side);

	public static final EStyle eBorderNone = new EStyle((short) 0);
	public static final EStyle eBorderThin = new EStyle((short) 1);
	public static final EStyle eBorderMedium = new EStyle((short) 2);
	public static final EStyle eBorderDashed = new EStyle((short) 3);
	public static final EStyle eBorderDotted = new EStyle((short) 4);
	public static final EStyle eBorderThick = new EStyle((short) 5);
	public static final EStyle eBorderDouble = new EStyle((short) 6);
	public static final EStyle eBorderHair = new EStyle((short) 7);
	public static final EStyle eBorderMediumDashed = new EStyle((short) 8);
	public static final EStyle eBorderDashDot = new EStyle((short) 9);
	public static final EStyle eBorderMediumDashDot = new EStyle((short) 10);
	public static final EStyle eBorderDashDotDot = new EStyle((short) 11);
	public static final EStyle eBorderMediumDashDotDot = new EStyle((short) 12);
	public static final EStyle eBorderSlantedDashDot = new EStyle((short) 13);
}
