package com.mirafen.ss;

import java.util.IdentityHashMap;

/**
 * Changes the formats of a range of cells. Formats are shared and not changed in place: each
 * format met is copied, the copy is handed to changeFormat (dontChangeFormat for a style record,
 * whose values stay), and the copy is registered with the book, which gives the shared format
 * with those values. A format met again is mapped to the same result, unless the change depends
 * on the cell's place in the area (m_bCheckEveryFormat). With m_bFill, the empty places of the
 * area take the changed format too: whole rows and columns through their row and column
 * formats, other places as blank cells.
 */
public abstract class FormatMapper
{
	/** The sheet and area of mapRange(boolean), and the book of the sheet being mapped. */
	protected Sheet sheet;
	protected TAreaConst area;
	protected Book m_book;

	/** The area, row, column and cell (null for an empty place) whose format is being mapped. */
	public TAreaConst currentArea;
	public int currentRow;
	public int currentCol;
	public Cell currentCell;

	/** Map every format met rather than each format once. */
	public boolean m_bCheckEveryFormat;
	/** Give the empty places of the area the changed format too. */
	public boolean m_bFill = true;

	private final IdentityHashMap<ExtendedFormat, ExtendedFormat> mapped = new IdentityHashMap<ExtendedFormat, ExtendedFormat>();

	protected FormatMapper()
	{
	}

	protected FormatMapper(Sheet sheet, TArea area)
	{
		this.sheet = sheet;
		this.area = area;
		this.m_book = sheet.m_book;
	}

	/** Called with the copy of a style record, whose values the change leaves alone. */
	public abstract void dontChangeFormat(ExtendedFormat format);

	/** Called with the copy of a format to change. */
	public abstract void changeFormat(ExtendedFormat format);

	public void mapRange(boolean relayout)
	{
		mapRange(sheet, area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(), relayout);
	}

	/**
	 * Maps the formats of row1..row2, col1..col2 of sheet; with relayout, the rows are laid out
	 * again (the change touches what sizes their text).
	 */
	public void mapRange(Sheet sheet, int row1, int col1, int row2, int col2, boolean relayout)
	{
		TArea range = new TArea(row1, col1, row2, col2);
		m_book = sheet.m_book;
		currentArea = range;
		mapped.clear();
		boolean wholeRows = range.isWholeRows();
		boolean wholeCols = range.isWholeCols();
		currentCell = null;
		if (m_bFill && wholeCols)
		{
			for (int col = col1, next; col <= col2; col = next)
			{
				// the runs of equal column settings; setFormat may join them, so the end is taken first
				RowColInfo info = sheet.getColInfo(col);
				next = Math.min(info.getLastRC(), col2) + 1;
				currentRow = row1;
				currentCol = col;
				sheet.m_colInfo.setFormat(col, next - 1, map(sheet, info.getFormat()));
			}
		}
		else if (m_bFill && wholeRows)
		{
			for (int row = row1, next; row <= row2; row = next)
			{
				RowColInfo info = sheet.getRowInfo(row);
				next = Math.min(info.getLastRC(), row2) + 1;
				currentRow = row;
				currentCol = col1;
				sheet.m_rowInfo.setFormat(row, next - 1, map(sheet, info.getFormat()));
			}
		}
		boolean fillCells = m_bFill && !wholeRows && !wholeCols;
		int lastRow = fillCells ? row2 : Math.min(row2, sheet.getRowCount() - 1);
		for (int row = row1; row <= lastRow; row++)
		{
			CellArray cells = row < sheet.getRowCount() ? sheet.getUncheckedRow(row) : null;
			int lastCol = fillCells ? col2 : (cells == null ? -1 : Math.min(col2, cells.getSize() - 1));
			for (int col = col1; col <= lastCol; col++)
			{
				Cell cell = cells == null ? null : cells.getCell(col);
				currentRow = row;
				currentCol = col;
				currentCell = cell;
				if (cell != null)
				{
					cell.setFormat(map(sheet, cell.getFormat()));
				}
				else
				{
					ExtendedFormat format = sheet.getTmpFormat(row, col, 0);
					ExtendedFormat changed = map(sheet, format);
					if (changed != format)
					{
						sheet.putCell(row, col, new Cell(sheet, changed));
						cells = sheet.getUncheckedRow(row);
					}
				}
			}
		}
		currentCell = null;
		mapped.clear();
		if (relayout)
			sheet.updateRows(row1, Math.min(row2, Sheet.MAX_ROW), true, true);
		sheet.setModified();
	}

	/**
	 * The changed format of a header (the row, column or corner header of sheet).
	 */
	public ExtendedFormat mapHeader(Sheet sheet, ExtendedFormat format, boolean relayout)
	{
		currentArea = new TArea(0, 0, 0, 0);
		currentRow = currentCol = 0;
		currentCell = null;
		mapped.clear();
		ExtendedFormat changed = map(sheet, format);
		mapped.clear();
		if (relayout)
			sheet.invalidateAll(true, true);
		return changed;
	}

	private ExtendedFormat map(Sheet sheet, ExtendedFormat format)
	{
		if (!m_bCheckEveryFormat)
		{
			ExtendedFormat done = mapped.get(format);
			if (done != null)
				return done;
		}
		ExtendedFormat copy = (ExtendedFormat) format.clone((com.mirafen.util.CopyContext) null);
		if (format.m_bStyle)
			dontChangeFormat(copy);
		else
			changeFormat(copy);
		ExtendedFormat result = sheet.m_book.newFormat(copy);
		if (!m_bCheckEveryFormat)
			mapped.put(format, result);
		return result;
	}
}
