package com.mirafen;

import com.mirafen.ss.TAreaConst;

/**
 * A rectangular range of cells, given by its first and last row and column, and the sheet it is
 * on when one is known.
 */
public class RangeRef
{
	private final int row1;
	private final int col1;
	private final int row2;
	private final int col2;
	private final Object sheet;

	public RangeRef(int row1, int col1, int row2, int col2, Object sheet)
	{
		this.row1 = row1;
		this.col1 = col1;
		this.row2 = row2;
		this.col2 = col2;
		this.sheet = sheet;
	}

	/**
	 * The single cell at row, col.
	 */
	public RangeRef(int row, int col)
	{
		this(row, col, row, col, null);
	}

	public RangeRef(int row, int col, Object sheet)
	{
		this(row, col, row, col, sheet);
	}

	public RangeRef(TAreaConst area, Object sheet)
	{
		this(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(), sheet);
	}

	public int getRow1()
	{
		return row1;
	}

	public int getCol1()
	{
		return col1;
	}

	public int getRow2()
	{
		return row2;
	}

	public int getCol2()
	{
		return col2;
	}

	/**
	 * The sheet of the range, null when it was not given.
	 */
	public Object getSheet()
	{
		return sheet;
	}

	@Override
	public String toString()
	{
		return "R" + (row1 + 1) + "C" + (col1 + 1) + ":R" + (row2 + 1) + "C" + (col2 + 1);
	}
}
