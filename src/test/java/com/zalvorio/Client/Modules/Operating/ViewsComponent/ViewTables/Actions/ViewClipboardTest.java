package com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.Actions;

import static org.junit.Assert.assertEquals;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Operating.OperatingDataModel;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewAbstractTableModel;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewDataCellFormatter;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Views.ViewDataRow;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * A view's pastes of text copied from a spreadsheet: a plain date into a date column, and a number
 * over reversed-sign number columns.
 */
public class ViewClipboardTest
{
	private final List<Object> pasted = new ArrayList<Object>();

	@Test
	public void aPlainDatePastesIntoADateColumn() throws Exception
	{
		DateFormat format = DateFormat.getDateInstance(DateFormat.SHORT);
		final String text = format.format(new Date());
		Date date = format.parse(text);
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				Application app = new Application();
				ClassOutline co = new ClassOutline("DATES");
				ClassColumn cc = new ClassColumn(co, "DUE", 1);
				cc.setColType(4);
				final ViewColumn column = new ViewColumn(new View(co, "DATES"));
				column.setColumnType(ViewColumn.VIEW_COLUMN_TYPE_CLASS);
				column.setClassColumn(cc);
				ViewAbstractTableModel model = model(app, column, null);
				Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(text), null);
				new ViewClipboard(app, model, new OperatingDataModel(app)).paste(4, 4, 4, 4);
			}
		});
		assertEquals(Arrays.asList(date), pasted);
	}

	@Test
	public void aNumberPastedOverTwoReversedSignColumnsIsNegatedAtEach() throws Exception
	{
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				Application app = new Application();
				ClassOutline co = new ClassOutline("AMOUNTS");
				ClassColumn cc = new ClassColumn(co, "AMOUNT", 1);
				cc.setColType(0);
				ViewColumn column = new ViewColumn(new View(co, "AMOUNTS"));
				column.setColumnType(ViewColumn.VIEW_COLUMN_TYPE_CLASS);
				column.setClassColumn(cc);
				ViewDataCellFormatter reversed = new ViewDataCellFormatter(app);
				reversed.setReverseDisplayedSign(true);
				Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("5"), null);
				new ViewClipboard(app, model(app, column, reversed), new OperatingDataModel(app)).paste(0, 4, 0, 5);
			}
		});
		assertEquals(Arrays.asList(-5.0, -5.0), pasted);
	}

	/** A balance table whose cells are all of the column and show the value; pastes are kept. */
	private ViewAbstractTableModel model(Application app, final ViewColumn column, final Object value)
	{
		return new ViewAbstractTableModel(app)
		{
			public int getType() { return TYPE_BALANCE; }
			public boolean isColumnHidden(int colNo) { return false; }
			public ViewColumn getViewColumn(int col) { return column; }
			public ViewDataRow getViewDataRowAt(int row) { return null; }
			public boolean isDataColumn(int colNo) { return true; }
			public Version getClonedVersion() { return null; }
			public ClassOutline getClonedClassOutline() { return null; }
			public boolean isDataLoaded() { return true; }
			public Version getVersion() { return null; }
			public OperatingDataModel getDataModel() { return null; }
			public Year getSelectedYear() { return null; }
			public View getView() { return null; }
			public void refreshAfterUndo() { }
			public int getColumnCount() { return 6; }
			public int getPreferredColumnWidth(int col) { return 50; }
			public String getColumnName(int col) { return ""; }
			public int getPopulatedRowCount() { return 1; }
			public Object getValueAt(int row, int col) { return value; }
			public Object getRowObject(int row) { return null; }
			public void insertRowAbove(int row) { }
			public void insertRowBelow(int row) { }
			public void deleteRow(int row, boolean refresh) { }
			public void appendRow(int row) { }
			public boolean isCellEditable(int row, int col) { return true; }
			public void setValueAt(Object value, int row, int col) { pasted.add(value); }
		};
	}
}
