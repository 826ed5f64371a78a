package com.zalvorio.Client.UIComponents.Table.Base;

import org.apache.poi.ss.usermodel.Workbook;

/**
 * Formats the workbook that a table is exported to, once its cells are written.
 */
public interface BaseTableModelExcelFormatter
{
	public Workbook formatWorkbook(Workbook wb);
}
