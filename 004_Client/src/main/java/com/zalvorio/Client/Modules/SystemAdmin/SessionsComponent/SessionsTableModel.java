/*
 * Shows the system-admin session list as a table: each row is one Session from the data model's
 * session vector, in that vector's current order. Check-box columns let the admin mark sessions to
 * remove from the log or to disconnect; the other columns show the session number, user, usage
 * count and formatted dates. Edits only set flags on the Session objects and then tell the owning
 * SessionsComponent to refresh its buttons and mark itself dirty. Sorting reorders the shared
 * vector in place through the inner comparator and then fires a full data change, so the table and
 * the data model always agree on row order.
 */
package com.zalvorio.Client.Modules.SystemAdmin.SessionsComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.SystemAdmin.SystemAdminDataModel;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.Client.UIComponents.Table.Renderers.BaseTextFieldCellRenderer;
import com.zalvorio.Client.UIComponents.Table.Renderers.CheckBoxCellRenderer;
import com.zalvorio.ClientServer.Data.Session.Session;

import java.text.DateFormat;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class SessionsTableModel extends BaseTableModel {

	/**
	 * Supplies the session vector that every row index refers to directly, so sorting that vector
	 * also reorders the rows.
	 */
	private SystemAdminDataModel dm;

	/**
	 * Told after each edit so that it can update its buttons and dirty state.
	 */
	private SessionsComponent sessionsComponent;

	public SessionsTableModel(Application application, SystemAdminDataModel dm, SessionsComponent sessionsComponent) {

		super(application);

		this.dm = dm;

		this.sessionsComponent = sessionsComponent;
	}

	/**
	 * Columns 0, 1, 4 and 9 hold Boolean values and are drawn as check boxes; the other columns
	 * use the base class's type.
	 */
	public Class getColumnClass(int col) {

		if (col == 0 || col == 1 || col == 4 || col == 9)

			return Boolean.class;

		else
			return super.getColumnClass(col);
	}

	/**
	 * Only the check-box columns get an editor, a centred JCheckBox; null leaves the other columns
	 * to the base class or table defaults.
	 */
	public TableCellEditor getColumnEditor(int col) {

		switch (col) {

		case 0:
		case 1:
		case 4:
		case 9:

			JCheckBox cb = new JCheckBox();

			cb.setHorizontalAlignment(SwingConstants.CENTER);

			return new DefaultCellEditor(cb);

		default:

			return null;
		}
	}

	/**
	 * Builds a new renderer on each call: check boxes for the Boolean columns, a text-field
	 * renderer for the rest.
	 */
	public TableCellRenderer getColumnRenderer(int col) {

		if (col == 0 || col == 1 || col == 4 || col == 9) {
			 
			return new CheckBoxCellRenderer(getApplication());
		} 
		else {

			BaseTextFieldCellRenderer cr = new BaseTextFieldCellRenderer(getApplication());
			return cr;
		}
	}

	public int getColumnCount() {

		return 9;
	}

	/**
	 * Widths in pixels per column; -1 is returned for any index outside 0 to 9.
	 */
	public int getPreferredColumnWidth(int columnIndex) {

		switch (columnIndex) {

		case 0:
			return 50;
		case 1:
			return 65;
		case 2:
			return 50;
		case 3:
			return 100;
		case 4:
			return 65;
		case 5:
			return 50;
		case 6:
			return 93;
		case 7:
			return 93;
		case 8:
			return 93;
		case 9:
			return 50;
		default:
			return -1;
		}
	}

	/**
	 * Each header is passed through the application's localisation, and the embedded newline
	 * splits it into two header lines.
	 */
	public String getColumnName(int columnIndex) {

		switch (columnIndex) {
		case 0:
			return getApplication().getLocalName("Remove\nfrom log");
		case 1:
			return getApplication().getLocalName("Disconnect");
		case 2:
			return getApplication().getLocalName("Session\nID ");
		case 3:
			return getApplication().getLocalName("User\nName");
		case 4:
			return getApplication().getLocalName("Connected");
		case 5:
			return getApplication().getLocalName("Usage\nCount");
		case 6:
			return getApplication().getLocalName("Date\nConnected");
		case 7:
			return getApplication().getLocalName("Last\nActivity");
		case 8:
			return getApplication().getLocalName("Date\nDisconnected");
		case 9:
			return getApplication().getLocalName("Logged");
		default:
			return null;
		}
	}

	/**
	 * Pads the table with empty rows: 5 sessions give 30 rows, and 25 sessions give 35 rows (25 +
	 * 10).
	 */
	public int getRowCount() {

		if (getPopulatedRowCount() < 20)

			return 30;

		else
			return getPopulatedRowCount() + 10;
	}

	public int getPopulatedRowCount() {

		return dm.getSessions().size();
	}

	/**
	 * Padding rows and negative indexes return null, so empty rows show blank cells; dates use the
	 * default locale's short date-time format.
	 */
	public Object getValueAt(int rowIndex, int columnIndex) {

		if (rowIndex >= dm.getSessions().size() || rowIndex < 0) {

			return null;
		}

		Session session = (Session) dm.getSessions().elementAt(rowIndex);

		switch (columnIndex) {

		case 0:
			return new Boolean(session.getDeleteFromLog());
		case 1:
			return new Boolean(session.getReleaseSession());
		case 2:
			return Integer.toString(session.getSessionNo());
		case 3:
			return session.getUser().toString();
		case 4:
			return new Boolean(session.isActive());
		case 5:
			return Integer.toString(session.getUsageCount());
		case 6:
			if (session.getDateCreated() != null)
				return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(session.getDateCreated());
			else
				return null;
		// A removed session shows its removal time as its last activity; otherwise the recorded
		// last activity date is used.
		case 7:
			if (session.getDateRemoved() != null)
				return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(session.getDateRemoved());
			else if (session.getLastActivityDate() != null)
				return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(session.getLastActivityDate());
			else
				return null;
		case 8:
			if (session.getDateRemoved() != null)
				return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(session.getDateRemoved());
			else
				return null;
		case 9:
			return new Boolean(session.isWrittenToLog());
		default:
			return null;
		}
	}

	/**
	 * Only columns 0 and 1 can ever be edited, and only on populated rows while the model is
	 * enabled.
	 */
	public boolean isCellEditable(int rowIndex, int colIndex) {

		if (!isEnabled())
			return false;

		if (colIndex > 1)
			return false;

		if (rowIndex >= dm.getSessions().size() || rowIndex < 0) {
			return false;
		}

		Session session = (Session) dm.getSessions().elementAt(rowIndex);

		

		// A session may be marked for removal from the log only once it is written to the log and
		// no longer active.
		if (colIndex == 0 && (!session.isWrittenToLog() || session.isActive()))
			return false;

		// Only an active session can be marked for disconnection.
		if (colIndex == 1 && !session.isActive())
			return false;

		// The admin's own live session, matched by session number, is locked so it cannot be
		// disconnected or removed.
		if (session.getSessionNo() == getApplication().getSessionManager().getSessionNo() && session.isActive())
			return false;

		return true;
	}

	/**
	 * Writes the check-box value into the matching Session flag; values that are not Boolean
	 * change nothing.
	 */
	public void setValueAt(Object value, int rowIndex, int colIndex) {

		if (rowIndex >= dm.getSessions().size() || rowIndex < 0) {

			return;
		}

		Session session = (Session) dm.getSessions().elementAt(rowIndex);

		if (colIndex == 0 && value instanceof Boolean) {
			session.setDeleteFromLog((Boolean) value);
		}
		if (colIndex == 1 && value instanceof Boolean) {
			session.setReleaseSession((Boolean) value);
		}

		// Runs after any edit on a populated row, whatever the column, so the component's buttons
		// and dirty flag follow the new flags.
		sessionsComponent.setExtraButtonState();
		sessionsComponent.setIsDirty(true);

	}

	public boolean canInsertRowAbove(int row) {

		return false;
	}

	public boolean canInsertRowBelow(int row) {

		return false;
	}

	public boolean canDeleteRow(int row) {

		return false;
	}

	public boolean shouldAppend(int row, int col) {

		return false;
	}

	public void checkRow(int row) {

		super.checkRow(row);
	}

	public void insertRowAbove(int row) {
	}

	public void insertRowBelow(int row) {
	}

	public void deleteRow(int row, boolean warning) {
	}

	public void appendRow(int row) {
	}

	public Object getRowObject(int rowIndex) {

		if (rowIndex >= dm.getSessions().size() || rowIndex < 0) {

			return null;
		}

		Session session = (Session) dm.getSessions().elementAt(rowIndex);

		return session;
	}

	public boolean isColumnSortable(int col) {

		return true;
	}

	/**
	 * The base class updates its sort state first, so isColumnSorted then gives the order to use;
	 * the vector is sorted in place and the whole table is repainted.
	 */
	public void sortColumn(int col) {

		super.sortColumn(col);

		Collections.sort(dm.getSessions(), new SortSessions(col, isColumnSorted(col)));

		fireTableDataChanged();
	}

	/**
	 * Compares two sessions by the chosen column; an order of 0 treats all rows as equal, and 1
	 * swaps the operands to reverse the result.
	 */
	private class SortSessions implements Comparator {

		private int col;
		private int order;

		public SortSessions(int col, int order) {

			this.col = col;
			this.order = order;
		}

		public int compare(Object o1, Object o2) {

			if (!(o1 instanceof Session))
				return 0;

			if (!(o1 instanceof Session))
				return 0;

			if (order == 0)
				return 0;

			Session s1 = (Session) o1;
			Session s2 = (Session) o2;

			// With order 1 the operands are swapped, so each column rule below yields descending
			// order.
			if (order == 1) {

				s1 = (Session) o2;
				s2 = (Session) o1;
			}

			// For the Boolean columns, true sorts before false in the unswapped order; for
			// example, a session marked for removal comes before an unmarked one.
			if (col == 0) {
				if (s1.getDeleteFromLog() && s2.getDeleteFromLog())
					return 0;
				if (!s1.getDeleteFromLog() && s2.getDeleteFromLog())
					return 1;
				if (s1.getDeleteFromLog() && !s2.getDeleteFromLog())
					return -1;
			}

			if (col == 1) {
				if (s1.getReleaseSession() && s2.getReleaseSession())
					return 0;
				if (!s1.getReleaseSession() && s2.getReleaseSession())
					return 1;
				if (s1.getReleaseSession() && !s2.getReleaseSession())
					return -1;
			}

			if (col == 2)
				return s1.getSessionNo() > s2.getSessionNo() ? 1 : s1.getSessionNo() < s2.getSessionNo() ? -1 : 0;

			if (col == 3)
				return s1.getUser().getUserName().compareTo(s2.getUser().getUserName());

			if (col == 4) {
				if (s1.isActive() && s2.isActive())
					return 0;
				if (!s1.isActive() && s2.isActive())
					return 1;
				if (s1.isActive() && !s2.isActive())
					return -1;
			}

			if (col == 5)
				return s1.getUsageCount() > s2.getUsageCount() ? 1 : s1.getUsageCount() < s2.getUsageCount() ? -1 : 0;

			if (col == 6)
				return s1.getDateCreated().compareTo(s2.getDateCreated());

			if (col == 7)
				return compareNullable(s1.getDateRemoved() == null ? s1.getLastActivityDate() : s1.getDateRemoved(), s2.getDateRemoved() == null ? s2.getLastActivityDate() : s2.getDateRemoved());

			// Sessions still connected have no removal date and sort before removed ones, so rows
			// still connected keep their relative order.
			if (col == 8)
				return compareNullable(s1.getDateRemoved(), s2.getDateRemoved());

			else
				return 0;
		}

		/**
		 * A null value sorts before any non-null value, and two nulls are equal.
		 */
		private int compareNullable(Comparable a, Comparable b) {

			if (a == null)
				return b == null ? 0 : -1;
			if (b == null)
				return 1;
			return a.compareTo(b);
		}
	}
}
