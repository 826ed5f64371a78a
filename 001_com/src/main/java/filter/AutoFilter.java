package filter;

import com.mirafen.ss.Cell;
import com.mirafen.ss.Sheet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The criteria of one column of an autofilter: up to two comparisons joined by AND or OR (a
 * custom filter), a list of accepted values (null standing for blank cells), or the top or bottom
 * n values or n percent of the column. A column without criteria lets every row through.
 */
public class AutoFilter
{
	/** Comparison operators of a custom filter, as the file formats number them. */
	public static final int eNone = 0;
	public static final int eLess = 1;
	public static final int eEqual = 2;
	public static final int eLessOrEqual = 3;
	public static final int eGreater = 4;
	public static final int eNotEqual = 5;
	public static final int eGreaterOrEqual = 6;

	private final DataFilter owner;
	private final int column;

	private int operator1;
	private int operator2;
	private String value1;
	private String value2;
	private boolean matchAll;

	private List<String> values;
	private boolean blanks;

	private boolean top10;
	private boolean top;
	private boolean percent;
	private int count;
	private double threshold;

	AutoFilter(DataFilter owner, int column)
	{
		this.owner = owner;
		this.column = column;
	}

	/** The offset of the column in the filtered range. */
	public int getColumn()
	{
		return column;
	}

	/**
	 * Sets a custom filter: the cell value compared by operator1 with value1, and by operator2 with
	 * value2 (eNone for a single comparison), both required with matchAll, either otherwise.
	 * Values may hold the wildcards * and ? for the equal and not-equal comparisons.
	 */
	public void initializeCustomFilter(int operator1, int operator2, String value1, String value2, boolean matchAll)
	{
		this.operator1 = operator1;
		this.operator2 = (value2 == null) ? eNone : operator2;
		this.value1 = value1;
		this.value2 = value2;
		this.matchAll = matchAll;
	}

	/**
	 * Adds values the column may show; a null first value stands for blank cells, a null second
	 * value for none.
	 */
	public void initializeFilterCriteriaValues(String value1, String value2)
	{
		if (values == null)
			values = new ArrayList<String>();
		if (value1 == null)
			blanks = true;
		else
			values.add(value1);
		if (value2 != null)
			values.add(value2);
	}

	/**
	 * Keeps the count largest (top) or smallest numbers of the column, or that percentage of its
	 * numbers; filterValue is the limit the file recorded, recomputed when the filter is applied.
	 */
	public void initializeTop10Filter(String filterValue, boolean top, boolean percent, int count)
	{
		this.top10 = true;
		this.top = top;
		this.percent = percent;
		this.count = count;
		try
		{
			threshold = Double.parseDouble(filterValue);
		}
		catch (NumberFormatException e)
		{
			threshold = 0;
		}
	}

	/** True when the column has criteria. */
	public boolean isActive()
	{
		return operator1 != eNone || values != null || top10;
	}

	/** Drops the criteria. */
	public void clear()
	{
		operator1 = operator2 = eNone;
		value1 = value2 = null;
		values = null;
		blanks = false;
		top10 = false;
	}

	/**
	 * Works out the limit of a top-10 filter from the numbers in rows first..last of the column.
	 */
	void prepare(Sheet sheet, int first, int last, int col)
	{
		if (!top10)
			return;
		List<Double> numbers = new ArrayList<Double>();
		for (int row = first; row <= last; row++)
		{
			Cell cell = sheet.getCell(row, col);
			if (cell != null && cell.isNumber())
				numbers.add(cell.getNumber());
		}
		if (numbers.isEmpty())
			return;
		double[] sorted = new double[numbers.size()];
		for (int i = 0; i < sorted.length; i++)
			sorted[i] = numbers.get(i);
		Arrays.sort(sorted);
		int n = percent ? (int) Math.floor(sorted.length * count / 100.0) : count;
		n = Math.max(1, Math.min(n, sorted.length));
		threshold = top ? sorted[sorted.length - n] : sorted[n - 1];
	}

	/** True when the cell at row, col passes the criteria. */
	boolean matches(Sheet sheet, int row, int col)
	{
		Cell cell = sheet.getCell(row, col);
		boolean empty = cell == null || cell.isEmpty();
		if (top10)
		{
			if (empty || !cell.isNumber())
				return false;
			return top ? cell.getNumber() >= threshold : cell.getNumber() <= threshold;
		}
		if (values != null)
		{
			if (empty)
				return blanks;
			String text = sheet.getFormattedText(row, col);
			String plain = sheet.getText(row, col);
			for (String value : values)
				if (value.equalsIgnoreCase(text) || value.equalsIgnoreCase(plain))
					return true;
			return false;
		}
		if (operator1 == eNone)
			return true;
		boolean first = compare(sheet, cell, row, col, operator1, value1);
		if (operator2 == eNone)
			return first;
		boolean second = compare(sheet, cell, row, col, operator2, value2);
		return matchAll ? first && second : first || second;
	}

	private boolean compare(Sheet sheet, Cell cell, int row, int col, int operator, String value)
	{
		boolean empty = cell == null || cell.isEmpty();
		if (value == null || value.length() == 0)
		{
			// "= nothing" finds the blanks, "<> nothing" the others
			if (operator == eEqual)
				return empty;
			if (operator == eNotEqual)
				return !empty;
			return false;
		}
		Double number = DataFilter.toNumber(value);
		int order;
		if (number != null && !empty && cell.isNumber())
		{
			order = Double.compare(cell.getNumber(), number.doubleValue());
		}
		else if (number == null && !empty && !cell.isNumber())
		{
			String text = sheet.getText(row, col);
			if (operator == eEqual || operator == eNotEqual)
			{
				boolean equal = DataFilter.MATCHER.isStringMatching(text, value);
				return operator == eEqual ? equal : !equal;
			}
			order = text.compareToIgnoreCase(value);
		}
		else
		{
			// a number and a text never compare equal; numbers sort before texts
			if (operator == eEqual)
				return false;
			if (operator == eNotEqual)
				return true;
			if (empty)
				return false;
			order = cell.isNumber() ? -1 : 1;
		}
		switch (operator)
		{
			case eLess:
				return order < 0;
			case eEqual:
				return order == 0;
			case eLessOrEqual:
				return order <= 0;
			case eGreater:
				return order > 0;
			case eNotEqual:
				return order != 0;
			case eGreaterOrEqual:
				return order >= 0;
			default:
				return true;
		}
	}
}
