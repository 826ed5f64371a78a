package com.mirafen.ss;

import com.mirafen.CellException;

/**
 * The API face of a range of cells (MultiAreaRange hands one out): its bounds, its areas, and
 * whether it contains a cell.
 */
public interface RangeHandle
{
	int getRow1();

	int getCol1();

	int getRow2();

	int getCol2();

	int getAreaCount();

	RangeHandle getArea(int areaIndex) throws CellException;

	boolean contains(int row, int col) throws CellException;
}
