package com.mirafen.ss;

import com.mirafen.CellException;
import com.mirafen.util.ArrayUtil;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CharBuffer;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;
import com.mirafen.util.CopyHintHolder;
import com.mirafen.util.InvalidIndexException;
import com.mirafen.util.ReferenceValue;

/**
 * Argument checks of the spreadsheet API, cell reference formatting and the copy helpers the
 * model classes share.
 */
public final class Helpers
{
	private Helpers()
	{
	}

	public static void checkRow(int row) throws CellException
	{
		if (row < 0 || row > Sheet.MAX_ROW)
			throw new InvalidIndexException();
	}

	public static void checkCol(int col) throws CellException
	{
		if (col < 0 || col > Sheet.MAX_COL)
			throw new InvalidIndexException();
	}

	public static void checkRowAndCol(int row, int col) throws CellException
	{
		checkRow(row);
		checkCol(col);
	}

	/**
	 * Both rows in range and in order.
	 */
	public static void checkRows(int row1, int row2) throws CellException
	{
		checkRow(row1);
		checkRow(row2);
		if (row1 > row2)
			throw new RangeException();
	}

	public static void checkCols(int col1, int col2) throws CellException
	{
		checkCol(col1);
		checkCol(col2);
		if (col1 > col2)
			throw new RangeException();
	}

	public static void checkRowsAndCols(int row1, int col1, int row2, int col2) throws CellException
	{
		checkRows(row1, row2);
		checkCols(col1, col2);
	}

	/**
	 * Outline levels run 0..7; collapsing needs a level.
	 */
	public static void checkOutlineLevel(int level, boolean collapsed) throws CellException
	{
		if (level < 0 || level > 7)
			throw new RangeException(RangeException.eGeneric);
	}

	/**
	 * ShowOff (0), ShowOn (1) or ShowAutomatic (2).
	 */
	public static void checkOffOnAuto(short value) throws CellException
	{
		if (value < 0 || value > 2)
			throw new RangeException(RangeException.eGeneric);
	}

	/**
	 * ShiftHorizontal (1), ShiftVertical (2), ShiftRows (3) or ShiftColumns (4), with no
	 * other bits.
	 */
	public static void checkShiftType(short shift) throws CellException
	{
		if (shift < 1 || shift > 4)
			throw new RangeException(RangeException.eGeneric);
	}

	/**
	 * Appends the A1 reference of row, col to sink, with $ before the absolute parts.
	 */
	public static void formatRCNr(int row, int col, boolean absRow, boolean absCol, CharBuffer sink)
	{
		if (absCol)
			sink.append('$');
		sink.append(FormulaText.columnName(col));
		if (absRow)
			sink.append('$');
		sink.append(row + 1);
	}

	/**
	 * Appends the reference of the area to sink: Sheet!A1:B2 (the sheet name when useSheetName,
	 * quoted when needed); whole rows or columns as 1:3 or A:C when wholeRowsCols.
	 */
	public static void formatArea(Sheet sheet, int row1, int col1, int row2, int col2, boolean absRow1, boolean absCol1,
			boolean absRow2, boolean absCol2, boolean useSheetName, CharBuffer sink)
	{
		if (useSheetName && sheet != null)
		{
			String name = sheet.getName();
			boolean quote = !name.matches("[A-Za-z_][A-Za-z0-9_.]*");
			if (quote)
				sink.append('\'');
			sink.append(quote ? name.replace("'", "''") : name);
			if (quote)
				sink.append('\'');
			sink.append('!');
		}
		if (col1 == 0 && col2 >= Sheet.MAX_COL && !(row1 == 0 && row2 >= Sheet.MAX_ROW))
		{
			if (absRow1)
				sink.append('$');
			sink.append(row1 + 1);
			sink.append(':');
			if (absRow2)
				sink.append('$');
			sink.append(row2 + 1);
			return;
		}
		if (row1 == 0 && row2 >= Sheet.MAX_ROW && !(col1 == 0 && col2 >= Sheet.MAX_COL))
		{
			if (absCol1)
				sink.append('$');
			sink.append(FormulaText.columnName(col1));
			sink.append(':');
			if (absCol2)
				sink.append('$');
			sink.append(FormulaText.columnName(col2));
			return;
		}
		formatRCNr(row1, col1, absRow1, absCol1, sink);
		if (row1 != row2 || col1 != col2)
		{
			sink.append(':');
			formatRCNr(row2, col2, absRow2, absCol2, sink);
		}
	}

	// ------------------------------------------------------------------------------- copying

	public static Object getDstCopy(Object src, CopyContext context)
	{
		return ArrayUtil.getDstCopy(src, context);
	}

	/**
	 * A copy of src for the context (null stays null); values that are not copyable are shared.
	 */
	public static Object clone(Object src, CopyContext context)
	{
		if (src == null)
			return null;
		if (src instanceof BufferKey)
			return ArrayUtil.clone((BufferKey) src, context);
		if (src instanceof int[])
			return ArrayUtil.clone((int[]) src);
		if (src instanceof Object[])
		{
			Object[] items = (Object[]) src;
			Object[] copy = (Object[]) java.lang.reflect.Array.newInstance(items.getClass().getComponentType(), items.length);
			for (int i = 0; i < items.length; i++)
				copy[i] = clone(items[i], context);
			return copy;
		}
		return ArrayUtil.clone(src);
	}

	/** A copy of an int array (null stays null). */
	public static int[] clone(int[] src)
	{
		return src == null ? null : src.clone();
	}

	public static Object[] shallowClone(Object[] src, CopyContext context)
	{
		if (src == null)
			return null;
		Object[] copy = (Object[]) java.lang.reflect.Array.newInstance(src.getClass().getComponentType(), src.length);
		for (int i = 0; i < src.length; i++)
			copy[i] = src[i] instanceof ReferenceValue ? ArrayUtil.getDstCopy((ReferenceValue) src[i], context) : src[i];
		return copy;
	}

	public static CloneableNode newInstance(CloneableNode src, CopyContext context)
	{
		return src == null ? null : ArrayUtil.newInstance(src, context);
	}

	/**
	 * Sets the copy hint of holder and returns the one it had.
	 */
	public static int setCopyHint(CopyHintHolder holder, int hint)
	{
		return holder.setCopyHint(hint);
	}

	/**
	 * The copy context for moving drawn objects from one sheet to another.
	 */
	public static SheetCopyInfo getCopyInfoForDrawing(Sheet dst, Sheet src)
	{
		return new SheetCopyInfo(dst, src);
	}

	/**
	 * The public form-control type for a drawing mode's raw control type (-1 for none).
	 */
	public static ShortValue getEFormControl(short type)
	{
		return new ShortValue(type);
	}
}
