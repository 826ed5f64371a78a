package com.zalvorio.Client.Modules.JobScheduler;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.Client.UIComponents.Table.Editors.BaseTableTextField;
import com.zalvorio.Client.UIComponents.Table.Editors.BaseTextFieldCellEditor;
import com.zalvorio.Client.UIComponents.Table.Editors.DialogCellEditor;
import com.zalvorio.Client.UIComponents.Table.Editors.eMailListCellEditorPanel;
import com.zalvorio.Client.UIComponents.Table.Renderers.CheckBoxCellRenderer;
import com.zalvorio.Client.UIComponents.Text.LimitedTextField;
import com.zalvorio.Client.UIComponents.Wiring.WiredDataModel;
import com.zalvorio.ClientServer.Data.JobScheduler.JobSchedule;
import com.zalvorio.ClientServer.Data.JobScheduler.JobScheduleNotification;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * TableModel for notifications table in Job Schedule panel.
 * 
 */

public class JobScheduleNotificationsTableModel extends BaseTableModel {

	/**
	 * Holds the notifications of the current schedule itself, not a copy, so row edits, inserts
	 * and deletes change the schedule's own list.
	 */
	private Vector<JobScheduleNotification> notifications = new Vector<JobScheduleNotification>();
	private JobSchedule jobSchedule;
	private WiredDataModel wiredModel;
	private eMailListCellEditorPanel eMailListPanel;

	public JobScheduleNotificationsTableModel(Application application,
			WiredDataModel wiredModel) {
		super(application);
		this.wiredModel = wiredModel;
		this.eMailListPanel = new eMailListCellEditorPanel(this.getApplication());
	}

	/**
	 * A null schedule swaps in an empty list and disables the table; otherwise the table shows and
	 * edits the schedule's own notification list.
	 */
	public void setJobSchedule(JobSchedule js) {
		if (js == null) {
			this.jobSchedule = null;
			Vector<JobScheduleNotification> vv = new Vector<JobScheduleNotification>();
			notifications = vv;
			this.fireTableDataChanged();
			this.getBaseTable().setEnabled(false);
			return;
		}
		this.jobSchedule = js;
		notifications = js.getNotifications();
		this.fireTableDataChanged();
		this.getBaseTable().setEnabled(true);
	}

	/**
	 * Return the List of notifications
	 * 
	 * @return notifications a <code>Vector</code> of
	 *         <code>JobScheduleNotification</code>
	 */
	public Vector<JobScheduleNotification> getNotifications() {
		return notifications;
	}

	/**
	 * Find the class for the given column number.<br>
	 * Override, returns <code>Boolean.class</code> for <i>Success</i> and
	 * <i>Failure</i>.
	 * 
	 * @param col
	 *            the column number
	 * @return cls the class for the column
	 */
	@Override
	public Class getColumnClass(int col) {
		// Columns 1 (Success) and 2 (Failure) hold Booleans so they render and edit as check
		// boxes; the rest fall back to the base class.
		if ((col != 1) && (col != 2))
			return super.getColumnClass(col);
		return Boolean.class;
	}

	/**
	 * Return the TableCellEditor to be used for the specified column.
	 * 
	 * @param col
	 *            the column number
	 * @return ed the TableCellEditor for the column
	 */
	@Override
	public TableCellEditor getColumnEditor(int col) {
		switch (col) {
		case 0:
			// The e-mail column is edited through a dialog that uses the single list panel shared
			// by this model.
			DialogCellEditor dce = new DialogCellEditor(this.getApplication(),this.getEMailListPanel());
			dce.setIsEditable(true);
			return dce;
		case 1: {
			JCheckBox scb = new JCheckBox();
			scb.setHorizontalAlignment(JCheckBox.CENTER);
			return new DefaultCellEditor(scb);
		}
		case 2: {
			JCheckBox fcb = new JCheckBox();
			fcb.setHorizontalAlignment(JCheckBox.CENTER);
			return new DefaultCellEditor(fcb);
		}
		case 3:
			// The message text is limited to 256 characters.
			LimitedTextField emtf = new LimitedTextField(256);
			BaseTableTextField bttfem = new BaseTableTextField(this
					.getApplication(), this.getBaseTable(), emtf);
			return new BaseTextFieldCellEditor(this.getApplication(), this
					.getBaseTable(), bttfem);
		default:
			return null;
		}
	}

	/**
	 * Returns the specified cell renderer (if exists).
	 * 
	 * @param col
	 *            the column number
	 * @return rend the TableCellRenderer for the specified column
	 */
	@Override
	public TableCellRenderer getColumnRenderer(int col) {
		// Only the two flag columns get a check box renderer; null leaves the table's default.
		if ((col != 1) && (col != 2))
			return null;
		return new CheckBoxCellRenderer(this.getApplication());
	}

	/**
	 * getColumnCount
	 * 
	 * @return int
	 */
	@Override
	public int getColumnCount() {
		return 4;
	}

	/**
	 * getPreferredColumnWidth
	 * 
	 * @param columnIndex
	 *            int
	 * @return int
	 */
	@Override
	public int getPreferredColumnWidth(int columnIndex) {
		switch (columnIndex) {
		case 0:
			return 120;
		case 1:
			return 15;
		case 2:
			return 15;
		case 3:
			return 350;
		}
		return -1;
	}

	/**
	 * Retrieve the header name for the column specified.
	 * 
	 * @param columnIndex
	 *            the column number
	 * @return retStr the name to be displayed in the header
	 */
	@Override
	public String getColumnName(int columnIndex) {
		switch (columnIndex) {
		case 0:
			return this.getApplication().getLocalName("e-Mail Address");
		case 1:
			return this.getApplication().getLocalName("Success");
		case 2:
			return this.getApplication().getLocalName("Failure");
		case 3:
			return this.getApplication().getLocalName("Message");
		}
		return null;
	}

	/**
	 * getRowCount
	 * 
	 * @return int
	 */
	@Override
	public int getRowCount() {
		// Fifteen blank rows are always shown after the populated ones, so with 3 notifications
		// the table has 18 rows.
		return getPopulatedRowCount() + 15;
	}

	/**
	 * Retrieve the number of rows being used.
	 * 
	 * @return retCount the number of rows being used
	 */
	@Override
	public int getPopulatedRowCount() {
		return this.getNotifications().size();
	}

	/**
	 * getValueAt
	 * 
	 * @param rowIndex
	 *            int
	 * @param columnIndex
	 *            int
	 * @return Object
	 */
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		// Blank rows past the list have no row object, so every one of their cells reads as null.
		JobScheduleNotification notification = (JobScheduleNotification) this
				.getRowObject(rowIndex);
		if (notification == null)
			return null;

		switch (columnIndex) {
		case 0:
			return notification.getEmailAddress();
		case 1:
			return new Boolean(notification.isOnSuccess());
		case 2:
			return new Boolean(notification.isOnFailure());
		case 3:
			return notification.getMessage();
		}
		return null;
	}

	/**
	 * Indicate whether the cell at row, col is editable.
	 * 
	 * @param rowIndex
	 *            the row being inquired
	 * @param colIndex
	 *            the column being inquired
	 * @return retStat the editable status of the cell
	 */
	@Override
	public boolean isCellEditable(int rowIndex, int colIndex) {
		// Editing needs a schedule, an enabled model and a Boolean true in slot 1 of the wired
		// model; anything else, including a missing value, makes every cell read-only.
		if (this.jobSchedule == null)
			return false; // No schedule
		if (!this.isEnabled())
			return false;
		// Check whether we are editable
		Object o = this.wiredModel.getObject(1);
		if (!(o instanceof Boolean))
			return false;
		boolean editable = ((Boolean) o).booleanValue();
		if (!editable)
			return false; // Not in edit mode
		// Ok, let's see the rules...
		if (rowIndex <= getPopulatedRowCount() - 1 && colIndex >= 0)
			return true; // In existing rows
		// Ok, now for the new row
		if (this.getBaseTable().isAppending()) {
			// appending to the end?
			if ((rowIndex == getPopulatedRowCount() - 1) && (colIndex == 0))
				return true; // At the blank row and column 0
		} else {
			// With 3 notifications, row 3 is the first blank row, and only its address cell can be
			// typed into to start a new entry.
			if ((rowIndex == getPopulatedRowCount()) && (colIndex == 0))
				return true; // At the blank row and column 0
		}
		// A row being inserted can only take an address until it becomes a populated row.
		if (this.getBaseTable().isInserting()
				&& this.getBaseTable().getInsertingRow() == rowIndex
				&& colIndex == 0)
			return true; // Inserting and at the inserted row but only for
		// column 0
		return false; // All other conditions are false
	}

	/**
	 * Add a new value to the cell in row, col.
	 * 
	 * @param value
	 *            the value to update db model with
	 * @param rowIndex
	 *            the row being updated
	 * @param columnIndex
	 *            the column being updated
	 */
	@Override
	public void setValueAt(Object value, int rowIndex, int columnIndex) {
		// Writes to blank rows are dropped because they have no notification behind them.
		JobScheduleNotification notification = (JobScheduleNotification) this
				.getRowObject(rowIndex);
		if (notification == null)
			return;
		switch (columnIndex) {
		case 0:
			notification.setEmailAddress(value.toString().trim());
			break;
		case 1:
			notification.setOnSuccess(((Boolean) value).booleanValue());
			// At least one of Success and Failure stays set: clearing one sets the other and
			// repaints that cell.
			if (!notification.isOnFailure() && !notification.isOnSuccess())
			{
				notification.setOnFailure(true);
				this.fireTableCellUpdated(rowIndex, 2);
			}
			break;
		case 2:
			notification.setOnFailure(((Boolean) value).booleanValue());
			if (!notification.isOnFailure() && !notification.isOnSuccess())
			{
				notification.setOnSuccess(true);
				this.fireTableCellUpdated(rowIndex, 1);
			}
			break;
		case 3:
			notification.setMessage(value.toString().trim());
			break;
		}
		// Every accepted edit pushes the whole schedule to slot 400 of the wired model.
		wiredModel.updateObject(400,
				this.jobSchedule);
	}

	/**
	 * canDeleteRow
	 * 
	 * @param row
	 *            int
	 * @return boolean
	 */
	@Override
	public boolean canDeleteRow(int row) {
		if (!super.canDeleteRow(row))
			return false;

		JobScheduleNotification notification = (JobScheduleNotification) this
				.getRowObject(row);
		if (notification == null)
			return false;

		return true;
	}

	/**
	 * checkRow
	 * 
	 * @param row
	 *            int
	 */
	@Override
	public void checkRow(int row) {
		// Get the address of the row being checked.
		Object o = getValueAt(row, 0);
		// If the cell is null then just drop out
		if (o == null)
			return;
		// If the address is blank, drop the row
		if (o.toString().trim().length() == 0) {
			// A row whose address is blank after trimming is removed without a warning.
			this.deleteRow(row, false);
			return;
		}
		fireTableDataChanged();
	}

	/**
	 * insertRowAbove
	 * 
	 * @param row
	 *            int
	 */
	public void insertRowAbove(int row) {
		// The row index is not used, and no notification is added here; this only re-publishes the
		// schedule and refreshes the table.
		wiredModel.updateObject(400,
				jobSchedule);
		this.fireTableDataChanged();
	}

	/**
	 * insertRowBelow
	 * 
	 * @param row
	 *            int
	 */
	public void insertRowBelow(int row) {
		this.insertRowAbove(row + 1);
	}

	/**
	 * Delete a row found in the row selected.
	 * 
	 * @param row
	 *            the row to delete
	 */
	@Override
	public void deleteRow(int row, boolean warning) {
		// Removes from the schedule's own list; an index outside the list throws.
		this.getNotifications().removeElementAt(row);
		wiredModel.updateObject(400,
				jobSchedule);
		this.fireTableDataChanged();
	}

	/**
	 * Append a blank row to the end.
	 * 
	 * @param row
	 *            the row being appended to
	 */
	public void appendRow(int row) {
		// The new row defaults to notifying on failure only, with an empty address and message.
		this.getNotifications().addElement(this.createNotification());
		wiredModel.updateObject(400,
				jobSchedule);
		this.fireTableDataChanged();
	}

	/**
	 * This creates a new <code>JobScheduleNotification</code>.
	 * 
	 * @return notification JobScheduleNotification
	 */
	private JobScheduleNotification createNotification() {
		// Failure starts true so the new row already has one of the two flags set, as setValueAt
		// requires.
		JobScheduleNotification notification = new JobScheduleNotification("",false,true,"");
		return notification;
	}

	@Override
	public Object getRowObject(int rowIndex) {
		// Any index outside the list, blank rows included, gives null instead of throwing.
		if (rowIndex >= this.getNotifications().size() || rowIndex < 0)
			return null;
		JobScheduleNotification notification = this
				.getNotifications().elementAt(rowIndex);
		return notification;
	}

	@Override
	public boolean isColumnSortable(int col) {
		return true;
	}

	@Override
	public void sortColumn(int col) {
		// The base call is made first so that isColumnSorted reads the new sort state.
		super.sortColumn(col);
		if (!this.isColumnSortable(col))
			return;
		Collections.sort(this.getNotifications(),
				new SortNotifications(col, this.isColumnSorted(col)
				));
		this.fireTableDataChanged();
	}

	/**
	 * @see java.util.Comparator
	 */
	private class SortNotifications implements Comparator {
		private int col;
		/**
		 * 0 means unsorted, 1 descending, and any other value ascending.
		 */
		private int order;

		public SortNotifications(int col, int order) {
			this.col = col;
			this.order = order;
		}

		@Override
		public int compare(Object o1, Object o2) {
			// Only the first argument is type-checked; the second is cast without a check.
			if (o1 instanceof JobScheduleNotification
					&& o1 instanceof JobScheduleNotification) {
				// 0: not sorted
				if (order == 0)
					return 0;

				JobScheduleNotification s1 = (JobScheduleNotification) o1;
				JobScheduleNotification s2 = (JobScheduleNotification) o2;

				// 1: descending, swap the operands
				if (order == 1) {
					// For descending order the operands are swapped, so every comparison below is
					// written for ascending order.
					s1 = (JobScheduleNotification) o2;
					s2 = (JobScheduleNotification) o1;
				}
				if (col == 0) {
					// A null address on the left throws here; messages are the only field given a
					// null guard.
					return s1.getEmailAddress().compareTo(s2.getEmailAddress());
				}
				
				if (col == 1) {
					// Rows with the flag set sort ahead of rows without it in ascending order.
					if (s1.isOnSuccess() && s2.isOnSuccess())
						return 0;
					if (!s1.isOnSuccess() && s2.isOnSuccess())
						return 1;
					if (s1.isOnSuccess() && !s2.isOnSuccess())
						return -1;
				}
				if (col == 2) {
					if (s1.isOnFailure() && s2.isOnFailure())
						return 0;
					if (!s1.isOnFailure() && s2.isOnFailure())
						return 1;
					if (s1.isOnFailure() && !s2.isOnFailure())
						return -1;
				}

				// A null message is compared as an empty string.
				String msg1 = s1.getMessage();
				String msg2 = s2.getMessage();

				if (msg1 == null)
					msg1 = "";
				if (msg2 == null)
					msg2 = "";

				if (col == 3) {
					return msg1.compareTo(msg2);
				}
			}
			return 0;
		}
	}
	/**
	 * @return Returns the eMailListCellEditorPanel.
	 */
	public eMailListCellEditorPanel getEMailListPanel() {
		return eMailListPanel;
	}

}
