package com.mirafen.ss;

/**
 * Walks the formula cells of one sheet, row by row (ReferenceIterator's cell part). first starts
 * on a sheet and stops at its first formula cell; next moves to the following one.
 */
class SheetFormulaIterator
{
	private Sheet sheet;
	private int row, col;
	private Cell cell;

	/** Starts on the sheet; false when it holds no formula cell. */
	boolean first(Sheet sheet, boolean byDependency)
	{
		this.sheet = sheet;
		row = 0;
		col = -1;
		return next();
	}

	boolean next()
	{
		cell = null;
		if (sheet == null)
			return false;
		for (; row <= sheet.getLastRow(); row++, col = -1)
		{
			CellArray cells = sheet.getRow(row);
			if (cells == null)
				continue;
			while (++col < cells.getSize())
			{
				Cell c = cells.getCell(col);
				if (c != null && c.isFormula() && c.getFormula() != null)
				{
					cell = c;
					return true;
				}
			}
		}
		sheet = null;
		return false;
	}

	Cell getCell()
	{
		return cell;
	}

	int getRow()
	{
		return cell != null ? row : -1;
	}

	int getCol()
	{
		return cell != null ? col : -1;
	}

	/** The formula cell as the holder of its formula. */
	FormulaHolder getFormulaContainer()
	{
		return cell instanceof FormulaHolder ? (FormulaHolder) cell : null;
	}
}
