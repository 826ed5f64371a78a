/*
 * Table model that presents the params' TxnPostingDates list as four columns (year and three
 * dates) and edits that list in place. The row count is the list size plus one, and getRowObject
 * returns null for that extra row, so the trailing blank row reads as empty and ignores writes.
 * Dates are stored as strings and converted to Date objects for display and editing through
 * UCOPInterfaceUtilities. New rows get the current year, and checkRow removes a row whose year is
 * blank without asking.
 */
package com.zalvorio.AddIns.UCSC.UCOPInterface;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.Client.UIComponents.Table.Editors.DatePickerCellEditorPanel;
import com.zalvorio.Client.UIComponents.Table.Editors.DialogCellEditor;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JOptionPane;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

//------------------------------------------------------------------------------
//------------------------------------------------------------------------------
public class UCOPInterfaceTxnPostDatesTableModel extends BaseTableModel
{
	/**
	 * This is the same params instance the panel holds, so every list change made here is visible
	 * to it.
	 */
	private UCOPInterfaceParams params;
	
	//--------------------------------------------------------------------------
	//--------------------------------------------------------------------------
	public UCOPInterfaceTxnPostDatesTableModel(Application application, UCOPInterfaceParams params)
	{
		super(application);
		this.params = params;
	}

	//--------------------------------------------------------------------------
	//--------------------------------------------------------------------------
	public TableCellEditor getColumnEditor(int col)
	{
		DatePickerCellEditorPanel panel;
		DialogCellEditor dlg;
		
		switch (col)
		{
			// Each of the three date columns gets a date-picker dialog editor that opens at once
			// on a single click. The year column uses the base editor.
			case 1:
			case 2:
			case 3:
				panel = new DatePickerCellEditorPanel(getApplication());
				dlg = new DialogCellEditor(getApplication(), panel);
				dlg.setClickCountToStart(1);
				dlg.setInvokeDialogImmediately(true);
				return dlg;			
		}
		
		return super.getColumnEditor(col);
	}

	//--------------------------------------------------------------------------
	//--------------------------------------------------------------------------
	public TableCellRenderer getColumnRenderer(int col)
	{
		// Every column after the year, meaning the three date columns, is drawn with the date
		// renderer.
		if (col > 0)
			return new UCOPInterfaceDateRenderer(getApplication());
		
		return super.getColumnRenderer(col);
	}

	//--------------------------------------------------------------------------
	//--------------------------------------------------------------------------
	public boolean isCellEditable(int rowIndex, int colIndex)
	{
		return super.isCellEditable(rowIndex, colIndex);
	}
	
	//--------------------------------------------------------------------------
	// tell the table how many columns we expect to display.
	//--------------------------------------------------------------------------
	public int getColumnCount()
	{
		return 4;
	}

	//--------------------------------------------------------------------------
	//--------------------------------------------------------------------------
	public int getPreferredColumnWidth(int columnIndex)
	{
		switch (columnIndex)
		{
			case 0: return 40;
			case 1:
			case 2:
			case 3: return 90;			
		}
		return -1;
	}

	//--------------------------------------------------------------------------
	// tell the table what the names are for each of the columns. Use the application to get the localised name.
	//--------------------------------------------------------------------------
	public String getColumnName(int columnIndex)
	{
		switch (columnIndex)
		{
			case 0:
				return getApplication().getLocalName("Year");
			case 1:
				// The embedded newline splits the header into two lines, which is why the panel
				// doubles the header height.
				return getApplication().getLocalName("Txn Date From\n(YYMMDD)");
			case 2:
				return getApplication().getLocalName("Txn Date To\n(YYMMDD)");
			case 3:
				return getApplication().getLocalName("Post Date\n(YYMMDD)");
		}
		return null;
	}

	//--------------------------------------------------------------------------
	//--------------------------------------------------------------------------
	public int getPopulatedRowCount()
	{
		return params.getTxnPostingDates().size();
	}

	//--------------------------------------------------------------------------
	// Need always to be one empty line showing
	//--------------------------------------------------------------------------
	public int getRowCount()
	{
		// The extra row is the blank row. For example, with 3 records the table shows 4 rows, and
		// row 3 maps to no record.
		return getPopulatedRowCount() + 1;
	}

	//--------------------------------------------------------------------------
	// tell the table the object at the specified location.
	//--------------------------------------------------------------------------
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		// The blank row and any out-of-range index give null, so those cells display nothing.
		UCOPInterfaceParams.TxnPostingDates rec = (UCOPInterfaceParams.TxnPostingDates) getRowObject(rowIndex);
		if (rec == null)
			return null;

		switch (columnIndex)
		{
			case 0 : return rec.getYear();
			// The record holds the date as a string, which is converted to a Date here for the
			// renderer and editor.
			case 1 : return UCOPInterfaceUtilities.getDate(rec.getFromDate());
			case 2 : return UCOPInterfaceUtilities.getDate(rec.getToDate());
			case 3 : return UCOPInterfaceUtilities.getDate(rec.getPostDate());
		}
		return null;
	}

	//--------------------------------------------------------------------------
	// tells the table that a particular object was edited.
	//--------------------------------------------------------------------------
	public void setValueAt(Object aValue, int rowIndex, int columnIndex)
	{
		UCOPInterfaceParams.TxnPostingDates rec = (UCOPInterfaceParams.TxnPostingDates) getRowObject(rowIndex);
		// Writes to the blank row, and null values, are dropped without any change.
		if (rec == null || aValue == null)
			return;
		String year;

		switch (columnIndex)
		{
			case 0 : 
				year = (String) aValue;
				// The trimmed value must be four characters and fall between "1990" and "2999" by
				// string comparison; otherwise the current year is used. For example, "85" fails
				// the length check and becomes the current year, "1989" sorts before "1990" and is
				// also replaced, and "2024" is kept.
				if (year.trim().length() != 4 || year.compareTo("1990") < 0 || year.compareTo("2999") > 0)
					year = new SimpleDateFormat("yyyy").format(new Date());
				rec.setYear(year.trim());
				fireTableCellUpdated(rowIndex, columnIndex);
			break;
			case 1 : 
				// The date editor supplies a Date, which is turned back into the record's string
				// form.
				rec.setFromDate(UCOPInterfaceUtilities.getDateAsString((Date) aValue));
			break;
			case 2 : 
				rec.setToDate(UCOPInterfaceUtilities.getDateAsString((Date) aValue));
			break;
			case 3 : 
				rec.setPostDate(UCOPInterfaceUtilities.getDateAsString((Date) aValue));
			break;
		}
	}

	//--------------------------------------------------------------------------
	//--------------------------------------------------------------------------
	public boolean canInsertRowAbove(int row)
	{
		return super.canInsertRowAbove(row);
	}

	//--------------------------------------------------------------------------
	//--------------------------------------------------------------------------
	public boolean canInsertRowBelow(int row)
	{
		return super.canInsertRowBelow(row);
	}

	//--------------------------------------------------------------------------
	//--------------------------------------------------------------------------
	public boolean canDeleteRow(int row)
	{
		return super.canDeleteRow(row);
	}

	//--------------------------------------------------------------------------
	//--------------------------------------------------------------------------
	public boolean shouldAppend(int row, int col)
	{
		return super.shouldAppend(row, col);
	}

	//--------------------------------------------------------------------------
	//--------------------------------------------------------------------------
	public void insertRowAbove(int row)
	{
		// List.add shifts later records down. Because row may equal the list size, inserting above
		// the blank row appends a record at the end.
		params.getTxnPostingDates().add(row, createRecord());
		fireTableDataChanged();
	}

	//--------------------------------------------------------------------------
	//--------------------------------------------------------------------------
	public void insertRowBelow(int row)
	{
		// Inserting below row r is the same as inserting above r+1; for the last record, r+1
		// equals the size, so the new record is appended.
		insertRowAbove(row + 1);
	}

	//--------------------------------------------------------------------------
	//--------------------------------------------------------------------------
	public void deleteRow(int rowIndex, boolean warning)
	{
		// A null here means the blank row or an invalid index, and deleting those does nothing.
		UCOPInterfaceParams.TxnPostingDates rec = (UCOPInterfaceParams.TxnPostingDates) getRowObject(rowIndex);
		if (rec == null)
			return;
		// ask for confirmation if the row has a year set
		if (rec.getYear().trim().length() > 0 && warning)
		{
			// Confirmation is asked only when the caller requests a warning and the year is not
			// blank; any answer except Yes cancels the delete.
			int ret = JOptionPane.showConfirmDialog(getApplication().getFrame(), 
													getApplication().getLocalName("Are you sure you want to delete?"), 
													getApplication().getLocalName("Warning"), 
													JOptionPane.YES_NO_OPTION);
			if(ret != JOptionPane.YES_OPTION) 
				return;
		}
		// The record is removed by the same index used to look it up, and the whole table is then
		// refreshed.
		params.getTxnPostingDates().remove(rowIndex);
		fireTableDataChanged();
	}

	//--------------------------------------------------------------------------
	//--------------------------------------------------------------------------
	public void appendRow(int row)
	{
		// The row argument is ignored: the new record always goes at the end of the list.
		params.getTxnPostingDates().add(createRecord());
	}

	//--------------------------------------------------------------------------
	//--------------------------------------------------------------------------
	public Object getRowObject(int rowNo)
	{
		// Only indexes inside the list map to records, which keeps the trailing blank row null for
		// every caller.
		if (rowNo >= 0 && rowNo < params.getTxnPostingDates().size())
			return params.getTxnPostingDates().get(rowNo);
		return null;
	}

	//--------------------------------------------------------------------------
	//--------------------------------------------------------------------------
	private UCOPInterfaceParams.TxnPostingDates createRecord()
	{
		UCOPInterfaceParams.TxnPostingDates record = new UCOPInterfaceParams.TxnPostingDates();		
		// A new record starts with the current year, taken from the system clock as four digits,
		// and its three dates unset.
		record.setYear(new SimpleDateFormat("yyyy").format(new Date()));
		return record;
	}

	//--------------------------------------------------------------------------
	//--------------------------------------------------------------------------
	public void rowSelectionChanged(Object ro, int row)
	{
		super.rowSelectionChanged(ro, row);
	}

	//--------------------------------------------------------------------------
	//--------------------------------------------------------------------------
	public void checkRow(int row)
	{
		// A null year value means there is no record at this row, so there is nothing to check.
		Object o = getValueAt(row, 0);
		
		if (o == null)
			return;
		
		if (o.toString().trim().length() == 0)
		{
			// A record whose year is blank is deleted with the warning suppressed, so no
			// confirmation dialog appears.
			deleteRow(row, false);
			fireTableDataChanged();
			return;
		}
	}

	//--------------------------------------------------------------------------
	//--------------------------------------------------------------------------
}
