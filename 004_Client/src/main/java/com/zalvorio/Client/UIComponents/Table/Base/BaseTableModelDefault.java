package com.zalvorio.Client.UIComponents.Table.Base;

import com.zalvorio.Client.Application;

/**
 * An empty table model, with no columns and no rows, for the components that ask for a model
 * before they have one.
 */
public class BaseTableModelDefault extends BaseTableModelStatic
{
	public BaseTableModelDefault(Application application)
	{
		super(application);
	}

	@Override
	public int getColumnCount()
	{
		return 0;
	}

	@Override
	public int getPreferredColumnWidth(int col)
	{
		return -1;
	}

	@Override
	public String getColumnName(int col)
	{
		return "";
	}

	@Override
	public int getPopulatedRowCount()
	{
		return 0;
	}

	@Override
	public Object getValueAt(int rowIndex, int colIndex)
	{
		return null;
	}

	@Override
	public Object getRowObject(int row)
	{
		return null;
	}
}
