package com.zalvorio.Client.UIComponents.Table.Base;

import com.zalvorio.Client.Application;

/**
 * A read-only table model: it shows only its populated rows, with no blank rows to append to,
 * and refuses every edit, insert and delete.
 */
public abstract class BaseTableModelStatic extends BaseTableModel
{
	public BaseTableModelStatic(Application application)
	{
		super(application);
	}

	@Override
	public int getRowCount()
	{
		return getPopulatedRowCount();
	}

	@Override
	public boolean isCellEditable(int rowIndex, int colIndex)
	{
		return false;
	}

	@Override
	public void setValueAt(Object value, int rowIndex, int colIndex)
	{
	}

	@Override
	public boolean canInsertRowAbove(int row)
	{
		return false;
	}

	@Override
	public boolean canInsertRowBelow(int row)
	{
		return false;
	}

	@Override
	public boolean canDeleteRow(int row)
	{
		return false;
	}

	@Override
	public boolean shouldAppend(int row, int col)
	{
		return false;
	}

	@Override
	public void insertRowAbove(int row)
	{
	}

	@Override
	public void insertRowBelow(int row)
	{
	}

	@Override
	public void deleteRow(int row, boolean refresh)
	{
	}

	@Override
	public void appendRow(int row)
	{
	}
}
