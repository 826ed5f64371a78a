package com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewPanels.History;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.CellEditors.ViewStandardTextCellEditor;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.CellRenderers.ViewStandardTextCellRenderer;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewDataCellFormatter;
import com.zalvorio.Client.UIComponents.Misc.ActionListenerManager;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewControl;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;
import com.zalvorio.ClientServer.Data.Operating.Views.CellTransaction;
import com.zalvorio.ClientServer.Data.Operating.Views.ViewDataCell;
import com.zalvorio.ClientServer.Data.Operating.Views.ViewDataRow;

import java.awt.Color;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * The table model used in the history table
 */
public class HistoryTableModel extends BaseTableModel {

	private Vector<CellTransaction> cellTransactions;
	private TableCellRenderer renderer;
	private boolean isEditable = true;
	private ViewDataCellFormatter formatter;
	private String columnTitle;
	private boolean isNumeric;
	private Cell incell;
	private boolean isPending = false;
	private ActionListenerManager listenerManager;

	/**
	 * Constructor
	 * 
	 * @param application
	 *            the application object
	 * @param transactions
	 *            the transactions
	 * @param renderer
	 *            the cell renderer to use
	 * @param formatter
	 *            the formatter to use for rendering
	 * @param isEditable
	 *            whether cell is editable
	 * @param title
	 *            the column title
	 * @param isNumeric
	 *            whether a numeric column
	 * @param incell
	 *            the basic Cell for which this history is for
	 */
	public HistoryTableModel(Application application,
			Vector<CellTransaction> transactions, TableCellRenderer renderer,
			ViewDataCellFormatter formatter, boolean isEditable, String title,
			boolean isNumeric, Cell incell) {
		super(application);

		this.cellTransactions = transactions;
		this.renderer = renderer;
		this.isEditable = isEditable;
		this.formatter = formatter;
		this.columnTitle = title;
		this.isNumeric = isNumeric;
		this.incell = incell;
		this.listenerManager = new ActionListenerManager(this);

		// if number and amount not same, create a pending one
		if (isNumeric) {
			// With no history, a pending row with 0.00 as its before amount stands for the current
			// value.
			if (transactions.size() == 0) {
				CellTransaction pending = new CellTransaction(incell, 0.00,
						application.getSessionManager().getUser(), new Date(),
						application.getLocalName("Pending"), "", -1);
				// This adds to the caller's vector, so the caller's transaction list also contains
				// the pending row.
				transactions.add(pending);
				isPending = true;
			} else {
				CellTransaction lastTxn = transactions
						.lastElement();
				// If the latest transaction's amount differs from the cell's current amount, a
				// pending row is appended whose before amount is that latest amount.
				if (lastTxn.getCell().getAmount() != incell.getAmount()) {
					CellTransaction pending = new CellTransaction(incell,
							lastTxn.getCell().getAmount(), application
									.getSessionManager().getUser(), new Date(),
							application.getLocalName("Pending"), "", -1);
					transactions.add(pending);
					isPending = true;
				}
			}

		}
	}

	/**
	 * Add action listener
	 */
	public void addActionListener(ActionListener list) {
		listenerManager.addActionListener(list);
	}

	/**
	 * Get column renderer
	 */
	public TableCellRenderer getColumnRenderer(int col) {
		switch (col) {
		case 0:
		case 1:
			return renderer;
		case 2:
			return renderer;
		default:
			return new ViewStandardTextCellRenderer(getApplication());
		}
	}

	/**
	 * Only the change description column has a cell editor
	 */
	public TableCellEditor getColumnEditor(int col) {
		if (col == 3)
			return new ViewStandardTextCellEditor(getApplication());
		else
			return null;
	}

	/**
	 * Cell is editable or not?
	 */
	public boolean isCellEditable(int rowIndex, int colIndex) {
		if (!isEditable)
			return false;
		if (isPending) {
			// The pending row is always last and is never editable.
			if (rowIndex >= (getPopulatedRowCount() - 1))
				return false;
		}

		if (rowIndex >= getPopulatedRowCount())
			return false;
		if (colIndex == 3)
			return true;
		return false;
	}

	/**
	 * Get row count
	 */
	public int getRowCount() {
		// 20 rows will show by default
		if (getPopulatedRowCount() < 20)
			return 20;
		else
			return getPopulatedRowCount();
	}
	
	/**
	 * Get number of rows populated.
	 * @return the number of transactions
	 */
	public int getPopulatedRowCount() {
		return this.cellTransactions.size();
	}

	/**
	 * Get value at location
	 */
	public Object getValueAt(int rowIndex, int columnIndex) {
		// One shared formatter is reset on every call, so each returned value is valid only until
		// the next call.
		formatter.setFont(ViewControl.DEFAULT_FONT);
		formatter.setBackgroundColor(ViewControl.DEFAULT_NONUPDATEABLE_CELL_COLOR);
		formatter.setTextColor(Color.black);
		formatter.setDoNotDisplay(false);
		ViewDataCell viewDataCell = new ViewDataCell(null, 0);
		viewDataCell.setRecalc(false);
		formatter.setViewDataCell(viewDataCell);
		Cell textCell = new Cell(null, 0);
		viewDataCell.setDataCell(textCell);
		// Blank until the row is known to hold a transaction.
		formatter.setDoNotDisplay(true);

		// non-valued rows
		if (rowIndex < 0 || rowIndex >= this.cellTransactions.size())
			return formatter;
		else
			formatter.setDoNotDisplay(false);

		// fill grid
		CellTransaction txn = cellTransactions.elementAt(rowIndex);
		switch (columnIndex) {
		case 0:
			viewDataCell.setCurrentValue(txn.getCellAmountBefore());
			return formatter;
		case 1:
			// The change is the amount after minus the amount before, so 100 before and 130 after
			// shows 30.
			viewDataCell.setCurrentValue(txn.getCell().getAmount()
					- txn.getCellAmountBefore());
			return formatter;
		case 2:
			Cell cell = txn.getCell();
			viewDataCell.setCurrentValue(cell.getAmount());
			viewDataCell.setDataCell(cell);
			ViewDataRow row = new ViewDataRow();
			row.setCellItem(cell.getCellItem());
			row.setRowType(2);
			formatter.setViewDataRow(row);
			return formatter;
		case 3:
			// Change description
			if (isEditable && rowIndex < (getPopulatedRowCount() - (isPending ? 1 : 0)))
				formatter.setBackgroundColor(Color.white);
			textCell.setText(txn.getUpdateDescription());
			viewDataCell.setDataCell(textCell);
			return formatter;
		case 4:
			// Change date
			String dateString = java.text.DateFormat.getDateTimeInstance(
					DateFormat.MEDIUM, DateFormat.MEDIUM,
					getApplication().getLocaleManager().getLocale()).format(
					txn.getUpdateDate());
			textCell.setText(dateString);
			viewDataCell.setDataCell(textCell);
			return formatter;
		case 5:
			// User name
			textCell.setText(txn.getUser().toString());
			viewDataCell.setDataCell(textCell);
			return formatter;
		case 6:
			// Change source
			textCell.setText(txn.getUpdateSource());
			viewDataCell.setDataCell(textCell);
			return formatter;
		default:
			return null;
		}
	}

	/**
	 * Get column count
	 */
	public int getColumnCount() {
		return 7;
	}

	/**
	 * Get column name
	 */
	public String getColumnName(int columnIndex) {
		String val;
		switch (columnIndex) {
		case 0:
			val = getApplication().getLocalName("Previous");
			break;
		case 1:
			val = getApplication().getLocalName("Change");
			break;
		case 2:
			val = this.columnTitle;
			break;
		case 3:
			val = getApplication().getLocalName("Change\nDescription");
			break;
		case 4:
			val = getApplication().getLocalName("Change\nDate");
			break;
		case 5:
			val = getApplication().getLocalName("User\nName");
			break;
		case 6:
			val = getApplication().getLocalName("Change\nSource");
			break;
		default:
			val = "";
			break;
		}
		return val;
	}

	/**
	 * Get preferred column width
	 */
	public int getPreferredColumnWidth(int columnIndex) {
		switch (columnIndex) {
		case 3:
			return 220;
		case 5:
			return 71;
		case 6:
			return 130;
		default:
			return 78;
		}
	}

	/**
	 * Get the row object
	 * 
	 * @param rowNo
	 *            the row index
	 * @return the object at the row index
	 */
	public Object getRowObject(int rowNo) {
		if (rowNo < 0 || rowNo >= getPopulatedRowCount())
			return null;
		return cellTransactions.get(rowNo);
	}

	/**
	 * Set value at location
	 */
	public void setValueAt(Object val, int rowIndex, int columnIndex) {
		// check row range
		if (rowIndex < 0 || rowIndex >= this.cellTransactions.size())
			return;

		// set transaction
		switch (columnIndex) {
		// Only the description column is stored; other columns ignore edits.
		case 3:
			// user editing the change description
			CellTransaction txn = this.cellTransactions.elementAt(rowIndex);

			// return if same description
			if (txn.getUpdateDescription().equals(val.toString()))
				return;

			// set to max 2000 chars
			String s = val.toString();
			// Descriptions are cut to at most 2000 characters.
			if (s.length() > 2000)
				s = s.substring(0, 2000);

			txn.setUpdateDescription(s);
			txn.setChanged(true);
			// Tells the dialog's button listener that there is something to save.
			listenerManager.fireActionListeners();
			return;

		default:
		}
	}

	/**
	 * Column is sortable?
	 */
	public boolean isColumnSortable(int col) {
		return false;
	}

	/**
	 * Can insert row below?
	 */
	public boolean canInsertRowBelow(int row) {
		return false;
	}

	/**
	 * Insert a row below
	 */
	public void insertRowBelow(int row) {
	}

	/**
	 * Can delete row
	 */
	public boolean canDeleteRow(int row) {
		return false;
	}

	/**
	 * Delete row
	 */
	public void deleteRow(int row, boolean modal) {
	}

	/**
	 * Can insert row above
	 */
	public boolean canInsertRowAbove(int row) {
		return false;
	}

	/**
	 * Insert row
	 */
	public void insertRowAbove(int row) {
	}

	public void appendRow(int row) {
	}

	public boolean shouldAppend(int row, int col) {
		return false;
	}

}
