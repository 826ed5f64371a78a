package com.mirafen.ss;

/**
 * Something that names one cell by its row and column.
 */
public interface CellRowColSource
{
	int getRow();

	int getCol();
}
