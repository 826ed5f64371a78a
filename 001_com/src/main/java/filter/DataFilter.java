package filter;

import com.mirafen.CellException;
import com.mirafen.ss.BiffWorkbookReader;
import com.mirafen.ss.Book;
import com.mirafen.ss.Cell;
import com.mirafen.ss.ComboBoxPopupHandler;
import com.mirafen.ss.DefinedName;
import com.mirafen.ss.FormControlShape;
import com.mirafen.ss.Formula;
import com.mirafen.ss.RangeException;
import com.mirafen.ss.Sheet;
import com.mirafen.ss.TArea;
import com.mirafen.util.WildcardMatcher;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The data filters of a sheet: the autofilter (a range whose first row holds the headers, with
 * criteria per column that hide the rows failing them) and the advanced filter (extract: the rows
 * of a list that meet a criteria range, hidden in place or copied elsewhere).
 */
public class DataFilter
{
	static final WildcardMatcher MATCHER = new WildcardMatcher();

	/** The name the files give the autofilter range. */
	private static final String FILTER_DATABASE = "_FilterDatabase";

	private final Sheet sheet;
	/** The autofilter range, headers included; null without an autofilter. */
	private TArea area;
	private final List<AutoFilter> filters = new ArrayList<AutoFilter>();
	/** Rows hidden by the filters, shown again when they stop. */
	private final BitSet hiddenRows = new BitSet();
	private boolean hidingData;
	private AutoFilterHandle api;

	public DataFilter(Sheet sheet)
	{
		this.sheet = sheet;
	}

	/** The handle of the running autofilter, null when there is none. */
	public AutoFilterHandle getAPI()
	{
		if (area == null)
			return null;
		if (api == null)
			api = new AutoFilterHandle(this);
		return api;
	}

	/** Starts an autofilter on range (its first row holds the headers), without criteria. */
	public void startAutoFilter(TArea range) throws CellException
	{
		if (area != null)
			stopAutoFilter();
		area = new TArea(range);
		filters.clear();
	}

	/** The criteria of the column at offset column of the autofilter range, made on demand. */
	public AutoFilter getAutoFilter(int column)
	{
		for (AutoFilter filter : filters)
			if (filter.getColumn() == column)
				return filter;
		AutoFilter filter = new AutoFilter(this, column);
		filters.add(filter);
		return filter;
	}

	/** Set while the filters hide rows of the sheet (as a file records it). */
	public void setHidingData(boolean hiding)
	{
		hidingData = hiding;
	}

	public boolean isHidingData()
	{
		return hidingData;
	}

	/**
	 * The handler of the drop-down of one of the autofilter's buttons (a drop-down in the header
	 * row of the range): its list holds the values of the column below the button, and choosing one
	 * keeps the rows whose value in that column shows as the chosen text. Null when view is not
	 * one of the filter's buttons.
	 */
	public ComboBoxPopupHandler getComboBoxListener(FormControlShape.View view)
	{
		final FormControlShape button = view.m_comboBox;
		if (area == null || area.getRow2() <= area.getRow1() || !(button.getClientAnchorReadOnly() instanceof TArea))
			return null;
		TArea place = (TArea) button.getClientAnchorReadOnly();
		final int col = place.getCol1();
		if (place.getRow1() != area.getRow1() || col < area.getCol1() || col > area.getCol2())
			return null;
		final int firstRow = area.getRow1() + 1;
		try
		{
			button.setRange(columnName(col) + (firstRow + 1) + ":" + columnName(col) + (area.getRow2() + 1));
		}
		catch (CellException e)
		{
			return null;
		}
		return new ComboBoxPopupHandler(view)
		{
			@Override
			public void onSelection()
			{
				int item = button.getSelectedItem();
				if (item <= 0)
					return;
				AutoFilter filter = getAutoFilter(col - area.getCol1());
				filter.initializeCustomFilter(AutoFilter.eEqual, AutoFilter.eNone, sheet.getFormattedText(firstRow + item - 1, col),
						null, true);
				try
				{
					apply();
				}
				catch (CellException e)
				{
					// the rows stay as they were
				}
				if (button.getModel() instanceof FormControlShape.Model)
					((FormControlShape.Model) button.getModel()).setUseSpecialColor(true);
			}
		};
	}

	/** The letters of a column in A1 references. */
	private static String columnName(int col)
	{
		String name = "";
		for (int c = col + 1; c > 0; c = (c - 1) / 26)
			name = (char) ('A' + (c - 1) % 26) + name;
		return name;
	}

	/**
	 * Makes the criteria of the first count columns of the autofilter range, as a file lists its
	 * drop-down buttons; the range itself is known once the book is read (initDataRange).
	 */
	public void createAutoFilters(int count)
	{
		filters.clear();
		for (int i = 0; i < count; i++)
			getAutoFilter(i);
	}

	/**
	 * Takes the autofilter range from the sheet's filter database name once the book is read; the
	 * rows the file saved hidden are the ones the filters hide.
	 */
	public void initDataRange()
	{
		Book book = sheet.getBook();
		for (int i = 0; i < book.getDefinedNameCount(); i++)
		{
			DefinedName name = book.getDefinedName(i);
			if (name.getSheet() != sheet || name.getFormula() == null)
				continue;
			String text = name.getName();
			if (FILTER_DATABASE.equalsIgnoreCase(text) || "_xlnm._FilterDatabase".equalsIgnoreCase(text)
					|| (name.m_bBuiltIn && "\r".equals(text)))
			{
				TArea range = new TArea();
				if (name.getFormula().getRange(range))
				{
					area = range;
					hiddenRows.clear();
					if (hidingData)
						for (int row = area.getRow1() + 1; row <= area.getRow2(); row++)
							if (sheet.isRowHidden(row))
								hiddenRows.set(row);
				}
				return;
			}
		}
	}

	/**
	 * Reads the criteria of one column from an AUTOFILTER record: the column, the flags (join, top
	 * 10, top/bottom, percent, count), two conditions of ten bytes each and the texts of the text
	 * conditions.
	 */
	public void read(BiffWorkbookReader reader)
	{
		int column = reader.getWord();
		int flags = reader.getWord();
		AutoFilter filter = getAutoFilter(column);
		if ((flags & 0x10) != 0)
		{
			reader.skip(20);
			filter.initializeTop10Filter("0", (flags & 0x20) != 0, (flags & 0x40) != 0, (flags >> 7) & 0x1ff);
			return;
		}
		int[] operators = new int[2];
		Object[] values = new Object[2];
		int[] textLengths = new int[2];
		for (int i = 0; i < 2; i++)
		{
			int type = reader.get() & 0xff;
			operators[i] = reader.get() & 0xff;
			switch (type)
			{
				case 2:
					values[i] = Double.valueOf(rkToDouble(reader.getInt()));
					reader.skip(4);
					break;
				case 4:
					values[i] = Double.valueOf(reader.getDouble());
					break;
				case 6:
					reader.skip(4);
					textLengths[i] = reader.get() & 0xff;
					reader.skip(3);
					break;
				case 8:
				{
					int isError = reader.get() & 0xff;
					int value = reader.get() & 0xff;
					values[i] = isError != 0 ? null : (value != 0 ? "TRUE" : "FALSE");
					reader.skip(6);
					break;
				}
				case 0x0c:
					// blanks
					operators[i] = AutoFilter.eEqual;
					values[i] = "";
					reader.skip(8);
					break;
				case 0x0e:
					// non-blanks
					operators[i] = AutoFilter.eNotEqual;
					values[i] = "";
					reader.skip(8);
					break;
				default:
					operators[i] = AutoFilter.eNone;
					reader.skip(8);
					break;
			}
		}
		for (int i = 0; i < 2; i++)
			if (textLengths[i] > 0)
				values[i] = reader.readString(textLengths[i]);
		String first = toText(values[0]);
		String second = operators[1] == AutoFilter.eNone ? null : toText(values[1]);
		filter.initializeCustomFilter(operators[0], operators[1], first, second, (flags & 0x3) == 0);
	}

	private static String toText(Object value)
	{
		if (value instanceof Double)
		{
			double number = ((Double) value).doubleValue();
			return number == Math.rint(number) && Math.abs(number) < 1e15 ? Long.toString((long) number)
					: Double.toString(number);
		}
		return (String) value;
	}

	/** The number an RK value holds: 30 bits of an integer or of a double's top, maybe / 100. */
	private static double rkToDouble(int rk)
	{
		double value;
		if ((rk & 0x02) != 0)
			value = rk >> 2;
		else
			value = Double.longBitsToDouble(((long) (rk & 0xfffffffc)) << 32);
		return (rk & 0x01) != 0 ? value / 100 : value;
	}

	/** Hides the rows of the autofilter range that fail any column's criteria; shows the others. */
	void apply() throws CellException
	{
		if (area == null)
			return;
		int first = area.getRow1() + 1;
		int last = area.getRow2();
		for (AutoFilter filter : filters)
			filter.prepare(sheet, first, last, area.getCol1() + filter.getColumn());
		boolean hiding = false;
		for (int row = first; row <= last; row++)
		{
			boolean show = true;
			for (AutoFilter filter : filters)
				if (filter.isActive() && !filter.matches(sheet, row, area.getCol1() + filter.getColumn()))
				{
					show = false;
					break;
				}
			setRowShown(row, show);
			hiding |= !show;
		}
		hidingData = hiding;
	}

	private void setRowShown(int row, boolean show)
	{
		if (show)
		{
			if (hiddenRows.get(row))
			{
				sheet.setRowHidden(row, 1, false);
				hiddenRows.clear(row);
			}
		}
		else if (!sheet.isRowHidden(row))
		{
			sheet.setRowHidden(row, 1, true);
			hiddenRows.set(row);
		}
	}

	/** Ends the autofilter; the rows the filters hid are shown. */
	void stopAutoFilter()
	{
		showHiddenRows();
		area = null;
		filters.clear();
		api = null;
	}

	private void showHiddenRows()
	{
		for (int row = hiddenRows.nextSetBit(0); row >= 0; row = hiddenRows.nextSetBit(row + 1))
			sheet.setRowHidden(row, 1, false);
		hiddenRows.clear();
		hidingData = false;
	}

	/**
	 * The advanced filter: the rows of list (headers in its first row) that meet the criteria
	 * range (headers naming list columns in its first row; the conditions of one row must all
	 * hold, any row may match). Without copyTo the other rows are hidden; with it, the headers and
	 * the matching rows are copied there as values. With uniqueValuesOnly a row equal to one
	 * already kept is dropped.
	 */
	public void extract(Formula list, Formula criteria, Formula copyTo, boolean uniqueValuesOnly, boolean hasHeaders)
			throws CellException
	{
		TArea listArea = new TArea();
		if (list == null || !list.getRange(listArea))
			throw new RangeException();
		TArea criteriaArea = null;
		if (criteria != null)
		{
			criteriaArea = new TArea();
			if (!criteria.getRange(criteriaArea))
				throw new RangeException();
		}
		Sheet listSheet = sheetOf(list);
		Sheet criteriaSheet = criteria != null ? sheetOf(criteria) : null;
		int firstRow = hasHeaders ? listArea.getRow1() + 1 : listArea.getRow1();

		// criteria columns: the list column each criteria header names
		int[] criteriaColumns = null;
		if (criteriaArea != null)
		{
			criteriaColumns = new int[criteriaArea.getNrCols()];
			for (int c = 0; c < criteriaColumns.length; c++)
			{
				String header = criteriaSheet.getText(criteriaArea.getRow1(), criteriaArea.getCol1() + c);
				criteriaColumns[c] = -1;
				for (int col = listArea.getCol1(); col <= listArea.getCol2(); col++)
					if (header.length() > 0 && header.equalsIgnoreCase(listSheet.getText(listArea.getRow1(), col)))
						criteriaColumns[c] = col;
			}
		}

		List<Integer> kept = new ArrayList<Integer>();
		Set<String> seen = new HashSet<String>();
		for (int row = firstRow; row <= listArea.getRow2(); row++)
		{
			boolean match = criteriaArea == null
					|| meetsCriteria(listSheet, row, criteriaSheet, criteriaArea, criteriaColumns);
			if (match && uniqueValuesOnly)
			{
				StringBuilder key = new StringBuilder();
				for (int col = listArea.getCol1(); col <= listArea.getCol2(); col++)
					key.append(listSheet.getText(row, col).toUpperCase()).append('\u0000');
				match = seen.add(key.toString());
			}
			if (match)
				kept.add(row);
		}

		TArea copyArea = new TArea();
		if (copyTo == null || !copyTo.getRange(copyArea))
		{
			for (int row = firstRow; row <= listArea.getRow2(); row++)
				if (listSheet == sheet)
					setRowShown(row, kept.contains(row));
			hidingData = kept.size() < listArea.getRow2() - firstRow + 1;
			return;
		}
		Sheet target = sheetOf(copyTo);
		int dstRow = copyArea.getRow1();
		if (hasHeaders)
			copyRow(listSheet, listArea.getRow1(), listArea, target, dstRow++, copyArea.getCol1());
		for (int row : kept)
			copyRow(listSheet, row, listArea, target, dstRow++, copyArea.getCol1());
	}

	private Sheet sheetOf(Formula formula)
	{
		Sheet other = formula.get3dSheet();
		return other != null ? other : sheet;
	}

	private static boolean meetsCriteria(Sheet listSheet, int row, Sheet criteriaSheet, TArea criteriaArea,
			int[] criteriaColumns)
	{
		for (int crow = criteriaArea.getRow1() + 1; crow <= criteriaArea.getRow2(); crow++)
		{
			boolean all = true;
			for (int c = 0; c < criteriaColumns.length && all; c++)
			{
				String condition = criteriaSheet.getText(crow, criteriaArea.getCol1() + c);
				if (condition.length() == 0)
					continue;
				all = criteriaColumns[c] >= 0 && meets(listSheet, row, criteriaColumns[c], condition);
			}
			if (all)
				return true;
		}
		return false;
	}

	/**
	 * One criteria cell: an optional comparison (=, <>, <, <=, >, >=) and a value; a plain text
	 * matches texts that begin with it, with the wildcards * and ?.
	 */
	static boolean meets(Sheet listSheet, int row, int col, String condition)
	{
		int operator = AutoFilter.eEqual;
		String value = condition;
		boolean prefix = true;
		String[] symbols = { "<>", "<=", ">=", "<", ">", "=" };
		int[] operators = { AutoFilter.eNotEqual, AutoFilter.eLessOrEqual, AutoFilter.eGreaterOrEqual,
				AutoFilter.eLess, AutoFilter.eGreater, AutoFilter.eEqual };
		for (int i = 0; i < symbols.length; i++)
			if (condition.startsWith(symbols[i]))
			{
				operator = operators[i];
				value = condition.substring(symbols[i].length());
				prefix = false;
				break;
			}
		Cell cell = listSheet.getCell(row, col);
		boolean empty = cell == null || cell.isEmpty();
		Double number = toNumber(value);
		if (number != null)
		{
			if (empty || !cell.isNumber())
				return operator == AutoFilter.eNotEqual;
			int order = Double.compare(cell.getNumber(), number.doubleValue());
			return compare(order, operator);
		}
		if (value.length() == 0)
			return operator == AutoFilter.eEqual ? empty : !empty;
		if (empty)
			return operator == AutoFilter.eNotEqual;
		String text = listSheet.getText(row, col);
		if (operator == AutoFilter.eEqual || operator == AutoFilter.eNotEqual)
		{
			boolean equal = MATCHER.isStringMatching(text, prefix ? value + "*" : value);
			return operator == AutoFilter.eEqual ? equal : !equal;
		}
		return compare(text.compareToIgnoreCase(value), operator);
	}

	private static boolean compare(int order, int operator)
	{
		switch (operator)
		{
			case AutoFilter.eLess:
				return order < 0;
			case AutoFilter.eLessOrEqual:
				return order <= 0;
			case AutoFilter.eGreater:
				return order > 0;
			case AutoFilter.eGreaterOrEqual:
				return order >= 0;
			case AutoFilter.eNotEqual:
				return order != 0;
			default:
				return order == 0;
		}
	}

	private static void copyRow(Sheet from, int row, TArea columns, Sheet to, int dstRow, int dstCol)
			throws CellException
	{
		for (int col = columns.getCol1(); col <= columns.getCol2(); col++)
		{
			Cell cell = from.getCell(row, col);
			int target = dstCol + col - columns.getCol1();
			if (cell == null || cell.isEmpty())
				to.clearRange(dstRow, target, dstRow, target, (short) 1);
			else if (cell.isNumber())
				to.setNumber(dstRow, target, cell.getNumber());
			else if (cell.isLogical())
				to.setLogical(dstRow, target, from.getLogical(row, col, false));
			else
				to.setText(dstRow, target, from.getText(row, col));
		}
	}

	/** The number a criteria value reads as, null for a text. */
	static Double toNumber(String value)
	{
		if (value == null)
			return null;
		try
		{
			return Double.valueOf(value.trim());
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}
}
