/*
 * Supplies the three header rows of the report designer grid as ReportCellFormatter cells. There
 * is one data column per report column; column 0 and the last column are reserved. Reading a cell
 * formats it from the format factory, fills run-time year, period and version from the report
 * set's current values when they are unset, and returns the header text. Writing stores a trimmed
 * description and notifies the wiring. Editing is allowed only in data columns, and only when the
 * report may be designed.
 */
package com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignVisualizer.ReportVisualizerComponents.ColumnsRows.Tables;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignWiredDataModel;
import com.zalvorio.ClientServer.Data.General.FontAndColor;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportColumn;
import com.zalvorio.ClientServer.Data.Reporting.ReportCellFormatter;

import java.awt.Color;

import javax.swing.SwingConstants;

public class HeaderTableModel extends ColumnsRowsAbstractTableModel 
{
	
	/**
	 * Field initializers run after super(...) returns, so the wiring is available here; these
	 * current values are read once per model.
	 */
	private Year currentYear = getWiring().getDataModel().getReportSet().getCurrentYear();
	private ClassColumn currentColumn = getWiring().getDataModel().getReportSet().getCurrentPeriod(getReport());
	private Version currentVersion = getWiring().getDataModel().getReportSet().getCurrentVersion();
	
	public HeaderTableModel(Application application,ReportDesignWiredDataModel wiring)
	{
		super(application,wiring);
	}
	
	public int getPopulatedRowCount()
	{
		return 3;
	}
	
	public int getRowCount()
	{
		return 3;
	}
	
	public Object getValueAt(int rowIndex,int columnIndex)
	{
		if(columnIndex == 0) return null;
		
		ReportCellFormatter formatter = new ReportCellFormatter();
		// The last column is a white filler cell with borders suppressed and no text.
		if(columnIndex == getColumnCount() - 1)
		{
			FontAndColor fc = new FontAndColor();
			fc.setBackgroundColor(Color.white);
			formatter.setFontAndColor(fc);
			formatter.setSuppressBorders(true);
			return formatter;
		}
		
		//format fc
		FontAndColor fc = getFormatFactory().getColumnHeaderFontAndColor(columnIndex-1);
		formatter.setFontAndColor(fc);
		
		//get reportcolumn
		ReportColumn reportColumn = getFormatFactory().getReportColumn(columnIndex - 1);
		if(reportColumn == null) return formatter;
		
		//set alignment
		switch(reportColumn.getHeaderAlignment())
		{
			case 0: formatter.setHorizontalAlignment(SwingConstants.CENTER); break;
			case 2: formatter.setHorizontalAlignment(SwingConstants.LEFT); break;
			case 4: formatter.setHorizontalAlignment(SwingConstants.RIGHT); break;
		}
		
		//wire year
		if(reportColumn.isRunTimeYear() && (reportColumn.getSelectedYear().getYear().trim().length() == 0 || reportColumn.getSelectedYear().getYear().equals("0000")))
			reportColumn.setSelectedYear(currentYear);
		
		//wire period
		if(reportColumn.isRunTimePeriod() && reportColumn.getSelectedClassColumn().getColumnId().trim().length() == 0)
			reportColumn.setSelectedClassColumn(currentColumn);
		
		//wire version
		if(reportColumn.isRunTimeVersion() && reportColumn.getSelectedVersion().getVersionId().trim().length() == 0)
			reportColumn.setSelectedVersion(currentVersion);

		//set text
		formatter.setText(reportColumn.getColumnHeader(rowIndex).getDescription(getApplication()));
		formatter.setEditingText(reportColumn.getColumnHeader(rowIndex).getDescription());
		
		//suppress horizontal grid
		formatter.setSuppressHorizontalGrid(true);
		
		return formatter;
	}

	public void setValueAt(Object o, int rowIndex, int columnIndex)
	{
		if(columnIndex == 0 || columnIndex == getColumnCount() - 1) return;
		// Only header rows 0..2 exist; other indices are ignored.
		if(rowIndex < 0 || rowIndex > 2) return;
		
		//get report column
		ReportColumn reportColumn = getFormatFactory().getReportColumn(columnIndex - 1);
		if(reportColumn == null) return;
		
		if(reportColumn.getColumnHeader(rowIndex) == null) return;
		
		// A null value is stored as an empty description.
		String s = (o == null) ? "" : o.toString().trim();
		reportColumn.getColumnHeader(rowIndex).setDescription(s);
		
		//notify data model of data change
		getWiring().updateObject(9999,"");
		
		// Clearing the text triggers a redraw of just that cell.
		if(s.length() == 0)
			fireTableCellUpdated(rowIndex,columnIndex); //refresh the cell when the text was cleared
	}

	public Object getRowObject(int rowNo)
	{
		return null;
	}

	public boolean isCellEditable(int rowIndex, int colIndex) 
	{
		// Design permission is checked first, so a report that cannot be designed has no editable
		// cells at all.
		if(!getWiring().getDataModel().canDesignReport(getWiring().getReport())) return false;
		if (colIndex == 0 || colIndex == getColumnCount() - 1) return false;
		return true;
	}

}
