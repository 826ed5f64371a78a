package com.mirafen.util;

import com.mirafen.ss.CellPosition;
import com.mirafen.ss.TArea;

/**
 * Reads the A1-style references of the workbook XML: a cell ("B3", "$B$3"), an area ("A1:C5"),
 * whole columns ("A:C") or whole rows ("1:5"). Rows and columns come back 0-based.
 */
public class CellRefParser
{
	/**
	 * The cell named by ref.
	 */
	public CellPosition getCell(String ref)
	{
		int[] cell = parse(ref.trim(), true);
		return new CellPosition(cell[0], cell[1]);
	}

	/**
	 * The area named by ref; a single cell gives a one-cell area.
	 */
	public TArea getArea(String ref)
	{
		String text = ref.trim();
		int colon = text.indexOf(':');
		int[] first = parse(colon < 0 ? text : text.substring(0, colon), false);
		int[] last = (colon < 0) ? first : parse(text.substring(colon + 1), false);
		int row1 = first[0], col1 = first[1], row2 = last[0], col2 = last[1];
		if (row1 < 0 || row2 < 0)
		{
			// whole columns
			row1 = 0;
			row2 = TArea.MAX_ROW;
		}
		if (col1 < 0 || col2 < 0)
		{
			// whole rows
			col1 = 0;
			col2 = TArea.MAX_COL;
		}
		return new TArea(Math.min(row1, row2), Math.min(col1, col2), Math.max(row1, row2), Math.max(col1, col2));
	}

	/**
	 * Row and column of one end of a reference, -1 for the part it leaves out; with needCell both
	 * parts must be there.
	 */
	private static int[] parse(String text, boolean needCell)
	{
		int pos = 0;
		int length = text.length();
		if (pos < length && text.charAt(pos) == '$')
			pos++;
		int col = -1;
		int start = pos;
		while (pos < length && Character.isLetter(text.charAt(pos)))
		{
			col = (col + 1) * 26 + (Character.toUpperCase(text.charAt(pos)) - 'A');
			pos++;
		}
		if (pos - start > 3)
			throw new IllegalArgumentException("Bad cell reference: " + text);
		if (pos < length && text.charAt(pos) == '$')
			pos++;
		int row = -1;
		if (pos < length)
		{
			String digits = text.substring(pos);
			for (int i = 0; i < digits.length(); i++)
				if (!Character.isDigit(digits.charAt(i)))
					throw new IllegalArgumentException("Bad cell reference: " + text);
			row = Integer.parseInt(digits) - 1;
		}
		if ((row < 0 && col < 0) || (needCell && (row < 0 || col < 0)))
			throw new IllegalArgumentException("Bad cell reference: " + text);
		return new int[] { row, col };
	}
}
