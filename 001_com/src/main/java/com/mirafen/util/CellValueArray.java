package com.mirafen.util;

/**
 * A rectangular array of cell values, as formulas produce and consume them: rows of equal
 * length, each an array of CellValue. Growing keeps the values already there; new slots hold
 * empty values.
 */
public class CellValueArray extends BufferBase
{
	public CellValue[][] m_rows = new CellValue[0][];
	private int rowCount;
	private int colCount;

	public CellValueArray()
	{
	}

	public CellValueArray(int rows, int cols)
	{
		setSize(rows, cols);
	}

	public final int getRowCount()
	{
		return rowCount;
	}

	public final int getColCount()
	{
		return colCount;
	}

	public final CellValue[] getRow(int row)
	{
		return m_rows[row];
	}

	public final CellValue getValue(int row, int col)
	{
		return m_rows[row][col];
	}

	/** Number of values allocated in a row, which may exceed the column count. */
	public final int getAllocedColLength(int row)
	{
		return m_rows[row].length;
	}

	/**
	 * Sets the size; values inside both the old and the new size are kept, the others are
	 * emptied.
	 */
	public void setSize(int rows, int cols)
	{
		resize(rows, cols);
		for (int r = 0; r < rows; r++)
		{
			for (int c = cols; c < m_rows[r].length; c++)
			{
				m_rows[r][c].clear();
			}
		}
	}

	/**
	 * Sets the size like setSize but leaves the values of the allocated slots as they are.
	 */
	public void fastSetSize(int rows, int cols)
	{
		resize(rows, cols);
	}

	private void resize(int rows, int cols)
	{
		if (rows > m_rows.length)
		{
			CellValue[][] grown = new CellValue[rows][];
			System.arraycopy(m_rows, 0, grown, 0, m_rows.length);
			for (int r = m_rows.length; r < rows; r++)
			{
				grown[r] = new CellValue[0];
			}
			m_rows = grown;
		}
		for (int r = 0; r < rows; r++)
		{
			CellValue[] row = m_rows[r];
			if (row.length < cols)
			{
				CellValue[] grown = new CellValue[cols];
				System.arraycopy(row, 0, grown, 0, row.length);
				for (int c = row.length; c < cols; c++)
				{
					grown[c] = new CellValue();
				}
				m_rows[r] = grown;
			}
			else if (r >= rowCount)
			{
				for (int c = 0; c < cols; c++)
				{
					row[c].clear();
				}
			}
		}
		rowCount = rows;
		colCount = cols;
	}

	public void copy(CellValueArray other)
	{
		setSize(other.rowCount, other.colCount);
		for (int r = 0; r < rowCount; r++)
		{
			for (int c = 0; c < colCount; c++)
			{
				m_rows[r][c].copy(other.m_rows[r][c]);
			}
		}
	}

	@Override
	public void copy(BufferKey source, CopyContext context)
	{
		copy((CellValueArray) source);
	}

	@Override
	public CloneableNode newInstance(CopyContext context)
	{
		return new CellValueArray();
	}

	@Override
	public void clear()
	{
		setSize(0, 0);
	}

	/**
	 * True when the values span more than one row and more than one column, so that they can't be
	 * read as a single series.
	 */
	public boolean isMultipleLevels()
	{
		return getRowCount() > 1 && getColCount() > 1;
	}

	@Override
	public boolean isEmpty()
	{
		return rowCount == 0 || colCount == 0;
	}

	@Override
	public int compare(BufferKey other, CopyContext context)
	{
		CellValueArray array = (CellValueArray) other;
		if (array.rowCount != rowCount || array.colCount != colCount)
		{
			return -1;
		}
		for (int r = 0; r < rowCount; r++)
		{
			for (int c = 0; c < colCount; c++)
			{
				int result = m_rows[r][c].compare(array.m_rows[r][c]);
				if (result != 0)
				{
					return result;
				}
			}
		}
		return 0;
	}
}
