package com.mirafen.ss;

import com.mirafen.CellException;
import com.mirafen.RangeRef;
import com.mirafen.util.Array;
import com.mirafen.util.CellValue;
import com.mirafen.util.CellValueArray;
import com.mirafen.util.CharBuffer;

/**
 * The result of evaluating a formula, as the sheet side (charts, list controls, conditional
 * formats, the API) sees it: a value, a reference to cells, or an array. The calc engine hands
 * these out (FormulaEvaluator.getValue, evaluate).
 *
 * The data point methods read a reference or array as a list of values, as a chart series does:
 * row by row when inRows is set, otherwise column by column, leaving out hidden rows and columns
 * when visibleOnly is set.
 */
public interface CalcResult {
	void copy(CalcResult result);

	boolean isEmpty();

	boolean isText();

	boolean isCell();

	boolean isArea();

	boolean isRegion();

	boolean isEitherArray();

	void setEmpty();

	void setText(String text);

	void setValue(CharBuffer text);

	/** Appends the value as text; a reference gives the text of its first cell. */
	void getText(CharBuffer out);

	Sheet getSheet();

	int getRow1();

	int getCol1();

	int getRowCount();

	int getColCount();

	boolean getArea(TArea area);

	boolean getRegion(Region region);

	/** The region of a region result, or null. */
	Region getRegion();

	/**
	 * Adds the reference of a cell, area or region result to range (its sheet and areas); false
	 * when the result is no reference.
	 */
	default boolean getRange(MultiAreaRange range)
	{
		if (isCell() || isArea())
		{
			TArea area = new TArea();
			if (!getArea(area))
				return false;
			if (getSheet() != null)
				range.add(getSheet());
			range.add(area);
			return true;
		}
		Region region = isRegion() ? getRegion() : null;
		if (region == null)
			return false;
		if (getSheet() != null)
			range.add(getSheet());
		for (int i = 0; i < region.getAreaCount(); i++)
			range.add(region.getAreaConst(i));
		return true;
	}

	/** A cell or area result as a range reference, or null for anything else. */
	RangeRef getRangeRef();

	CellValueArray getEitherArray();

	CellValueArray getROArray();

	int getDataPointCount(boolean visibleOnly, boolean inRows);

	CellValue getDataPoint(int index, boolean visibleOnly, boolean inRows);

	boolean isDataPointVisible(int index);

	/** Writes a number into the cell a cell result refers to. */
	void putDataPoint(double value) throws CellException;

	/** Whether an area result has more than one row and more than one column of values. */
	boolean isMultipleLevels(boolean visibleOnly);

	/**
	 * Fills out with one Array of CellValues per level: the rows of the area when rowSeries is
	 * set, otherwise its columns, each cut or padded to count values.
	 */
	void getMultiLevelDataPoints(Array out, int count, boolean rowSeries, boolean visibleOnly);
}
