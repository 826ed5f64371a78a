/*
 * Inclusive row and column bounds with a format index and a lock flag; rows 2 to 5 give a rowCount
 * of 4.
 */
package com.mirafen.ss;

class CellRangeBounds
{
	int firstRow, lastRow;
	int firstCol, lastCol;
	short xfIndex;
	boolean locked;

	int rowCount()
	{
		return lastRow - firstRow + 1;
	}

	void copy(CellRangeBounds src)
	{
		firstRow = src.firstRow;
		lastRow = src.lastRow;
		firstCol = src.firstCol;
		lastCol = src.lastCol;
		xfIndex = src.xfIndex;
		locked = src.locked;
	}
}
