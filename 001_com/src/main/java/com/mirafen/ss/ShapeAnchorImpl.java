package com.mirafen.ss;

import com.mirafen.drawing.ClientAnchor;

/**
 * A shape anchor by fractional columns (left, right) and rows (top, bottom); it converts to and
 * from the client anchor of a sheet object (cells plus offsets in 1/1024 of the column width and
 * 1/256 of the row height).
 */
public class ShapeAnchorImpl implements ShapeAnchor
{
	private double left, top, right, bottom;
	private Sheet sheet;
	private EPlacement placement;

	public ShapeAnchorImpl()
	{
	}

	/**
	 * The anchor of a sheet object, as fractional columns and rows.
	 */
	public ShapeAnchorImpl(ClientAnchor anchor, Sheet sheet)
	{
		this.sheet = sheet;
		ClientAnchorImpl a = (ClientAnchorImpl) anchor;
		set(a.getCol1() + a.m_nC1 / 1024.0, a.getRow1() + a.m_nR1 / 256.0, a.getCol2() + a.m_nC2 / 1024.0,
				a.getRow2() + a.m_nR2 / 256.0);
	}

	public void set(double left, double top, double right, double bottom)
	{
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	public double getLeft()
	{
		return left;
	}

	public double getTop()
	{
		return top;
	}

	public double getRight()
	{
		return right;
	}

	public double getBottom()
	{
		return bottom;
	}

	/** The sheet of the object the anchor was taken from, or null. */
	public Sheet getSheet()
	{
		return sheet;
	}

	/**
	 * How the object follows its cells; an anchor given none leaves the client anchor's flags.
	 */
	public void setPlacementStyle(EPlacement placement)
	{
		this.placement = placement;
	}

	/**
	 * Puts the cells and offsets of this anchor into a client anchor.
	 */
	public void toClientAnchor(ClientAnchorImpl anchor)
	{
		int col1 = (int) Math.floor(left), row1 = (int) Math.floor(top);
		int col2 = (int) Math.floor(right), row2 = (int) Math.floor(bottom);
		anchor.set(row1, col1, row2, col2);
		anchor.m_nC1 = (short) Math.round((left - col1) * 1024);
		anchor.m_nR1 = (short) Math.round((top - row1) * 256);
		anchor.m_nC2 = (short) Math.round((right - col2) * 1024);
		anchor.m_nR2 = (short) Math.round((bottom - row2) * 256);
		if (placement != null)
		{
			anchor.m_bDontMove = placement == eFreeFloating;
			anchor.m_bDontSize = placement != eMoveAndSize;
		}
	}
}
