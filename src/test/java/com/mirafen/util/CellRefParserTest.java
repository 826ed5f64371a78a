package com.mirafen.util;

import static org.junit.Assert.assertEquals;

import com.mirafen.ss.CellPosition;
import com.mirafen.ss.TArea;

import org.junit.Test;

/**
 * The references of a workbook's XML (cells, areas, whole rows and columns) read as the importer
 * places cells, merged areas and selections.
 */
public class CellRefParserTest
{
	private final CellRefParser parser = new CellRefParser();

	private static void assertArea(TArea area, int row1, int col1, int row2, int col2)
	{
		assertEquals(row1, area.getRow1());
		assertEquals(col1, area.getCol1());
		assertEquals(row2, area.getRow2());
		assertEquals(col2, area.getCol2());
	}

	@Test
	public void cellsAndAreas()
	{
		CellPosition cell = parser.getCell("AB12");
		assertEquals(11, cell.getRow());
		assertEquals(27, cell.getCol());
		assertArea(parser.getArea("$B$3"), 2, 1, 2, 1);
		assertArea(parser.getArea("C5:A1"), 0, 0, 4, 2);
	}

	@Test
	public void wholeRowsAndColumns()
	{
		assertArea(parser.getArea("1:5"), 0, 0, 4, TArea.MAX_COL);
		assertArea(parser.getArea("AA:AB"), 0, 26, TArea.MAX_ROW, 27);
	}

	@Test(expected = IllegalArgumentException.class)
	public void cellWithoutColumnIsRefused()
	{
		parser.getCell("12");
	}
}
