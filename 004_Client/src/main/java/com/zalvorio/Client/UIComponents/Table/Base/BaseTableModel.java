package com.zalvorio.Client.UIComponents.Table.Base;

import com.zalvorio.Client.Application;
import com.zalvorio.ClientServer.UIComponents.Table.Core.CoreTable;
import com.zalvorio.ClientServer.UIComponents.Table.Core.CoreTableModel;

import org.apache.poi.ss.usermodel.Workbook;

/**
 * The client's table model: a CoreTableModel that knows the application, so its names are
 * translated and its messages are shown to the user.
 */
public abstract class BaseTableModel extends CoreTableModel
{
	private Application application;

	public BaseTableModel(Application application)
	{
		this.application=application;
	}

	public Application getApplication()
	{
		return application;
	}

	public void setBaseTable(BaseTable baseTable)
	{
		setCoreTable(baseTable);
	}

	@Override
	public BaseTable getBaseTable()
	{
		return (BaseTable)super.getBaseTable();
	}

	@Override
	protected void Msg(String message)
	{
		application.Msg(message);
	}

	public Workbook createExcelWorkbook(String sheetName, int rowOffset, int colOffset, String format) throws Exception
	{
		return createExcelWorkbook(sheetName,rowOffset,colOffset,format,application);
	}
}
