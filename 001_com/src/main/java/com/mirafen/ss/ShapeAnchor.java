package com.mirafen.ss;

import com.mirafen.util.EnumValue;

/**
 * Where a drawn object sits on a sheet as the API gives it: its edges as fractional column and
 * row numbers (3.5 is halfway into column or row 3), and how it follows the cells beneath it.
 */
public interface ShapeAnchor extends com.mirafen.drawing.DrawingTag
{
	/** How an object follows the cells beneath it when they are moved or resized. */
	public static final class EPlacement extends EnumValue
	{
		EPlacement(short value)
		{
			super(value);
		}
	}

	/** Moves and sizes with the cells. */
	public static final EPlacement eMoveAndSize = new EPlacement((short) 1);
	/** Moves with the cells but keeps its size. */
	public static final EPlacement eMove = new EPlacement((short) 2);
	/** Neither moves nor sizes with the cells. */
	public static final EPlacement eFreeFloating = new EPlacement((short) 3);

	double getLeft();

	double getTop();

	double getRight();

	double getBottom();
}
