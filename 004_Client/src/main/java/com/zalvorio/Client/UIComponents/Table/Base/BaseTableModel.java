package com.zalvorio.Client.UIComponents.Table.Base;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.File.FileManager;
import com.zalvorio.ClientServer.UIComponents.Table.Core.CoreTable;
import com.zalvorio.ClientServer.UIComponents.Table.Core.CoreTableModel;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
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

	/**
	 * CoreTable's constructor hands the table over here before it asks for the column widths; a
	 * BaseTable is handed on to setBaseTable, which models override to keep it or listen to it.
	 */
	@Override
	protected void setCoreTable(CoreTable coreTable)
	{
		super.setCoreTable(coreTable);
		if (coreTable instanceof BaseTable) setBaseTable((BaseTable)coreTable);
	}

	public void setBaseTable(BaseTable baseTable)
	{
		super.setCoreTable(baseTable);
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

	public void toExcel(String sheetName) throws Exception
	{
		toExcel(sheetName,null,0,0);
	}

	/**
	 * Writes the table to a new workbook, formatted by the formatter if one is given, and opens it
	 * in the spreadsheet program.
	 */
	public void toExcel(String sheetName, BaseTableModelExcelFormatter formatter, int rowOffset, int colOffset) throws Exception
	{
		Workbook wb=createExcelWorkbook(sheetName,rowOffset,colOffset,"xlsx");
		if (formatter!=null) wb=formatter.formatWorkbook(wb);
		File file=File.createTempFile("table",wb instanceof HSSFWorkbook ? ".xls" : ".xlsx");
		try (FileOutputStream out=new FileOutputStream(file))
		{
			wb.write(out);
		}
		new FileManager(application).launchFile(file,true);
	}
}
