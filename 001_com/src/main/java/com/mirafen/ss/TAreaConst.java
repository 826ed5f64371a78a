package com.mirafen.ss;

/**
 * Read-only view of a rectangular cell area: rows 0 to 1048575 and columns 0 to 16383, both ends
 * inclusive.
 */
public interface TAreaConst {
	int getRow1();

	int getCol1();

	int getRow2();

	int getCol2();

	int getNrRows();

	int getNrCols();

	boolean isInvalid();

	boolean isSingleCell();

	/** Whole rows: the area spans every column. */
	boolean isWholeRows();

	/** Whole columns: the area spans every row. */
	boolean isWholeCols();

	boolean isWholeSheet();

	boolean contains(int row, int col);

	boolean contains(TAreaConst area);

	boolean intersects(TAreaConst area);

	/** Moves the given cell to the nearest cell inside this area. */
	void putCellInRange(CellPosition cell);
}
