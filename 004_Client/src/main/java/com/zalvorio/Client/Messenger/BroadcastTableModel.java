/*
 * Shows a vector of MessengerUser as a read-only table with three columns: a connection icon, the
 * user name and the long name. getRowCount pads the display to at least 10 rows, while
 * getPopulatedRowCount gives the real count, and padding rows return null. Row editing operations
 * do nothing. Sorting reorders the shared vector in place with a comparator built from the
 * column's sort state, then refreshes the view.
 */
package com.zalvorio.Client.Messenger;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.Messenger.MessengerUser;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * The table model for the broadcast messenger panel.
 *
 */

public class BroadcastTableModel extends BaseTableModel
{
	private Vector<MessengerUser> users;
	
	public BroadcastTableModel(Application application, Vector<MessengerUser> users)
	{
		super(application);
		this.users = users;
	}

	public Class getColumnClass(int col)
	{
		// Column 0 reports ImageIcon and is drawn with the table's default Icon renderer. The
		// other columns are drawn with the String renderer.
		if (col == 0) return ImageIcon.class;
		return super.getColumnClass(col);
	}

	public TableCellEditor getColumnEditor(int col)
	{
		return null;
	}

	public TableCellRenderer getColumnRenderer(int col)
	{
		if (col == 0) return getBaseTable().getDefaultRenderer(Icon.class);
		return getBaseTable().getDefaultRenderer(String.class);
	}

	public int getColumnCount()
	{
		return 3;
	}
	
	public int getPreferredColumnWidth(int columnIndex)
	{
		switch (columnIndex)
		{
		case 0: return 20;
		case 1: return 70;
		case 2: return 170;
		// Columns outside 0–2 get -1.
		default: return -1;
		}
	}

	public String getColumnName(int columnIndex)
	{
		switch (columnIndex)
		{
		case 0: return getApplication().getLocalName("");
		case 1: return getApplication().getLocalName("User");
		case 2: return getApplication().getLocalName("User Name");
		default: return null;
		}
	}

	public int getRowCount()
	{
		// With 3 users there are 10 rows, and rows 3–9 are blank. With 14 users there are exactly
		// 14 rows.
		if (getPopulatedRowCount() < 10)	return 10; // Show at least 10 rows
		else								return getPopulatedRowCount();
	}

	public int getPopulatedRowCount()
	{
		return users.size();
	}

	public Object getValueAt(int rowIndex, int columnIndex)
	{
		// Padding rows past the end of the vector show nothing.
		if (rowIndex >= users.size()) return null;
		
		MessengerUser user = users.elementAt(rowIndex);
		if (user == null) return null;
		
		switch (columnIndex)
		{
		// The icon follows isConnected each time the cell is read, so a repaint shows the current
		// state.
		case 0: if (user.isConnected())	return getApplication().getImage(UIConstants.CONNECTED_SMALL);
				else					return getApplication().getImage(UIConstants.DISCONNECTED_SMALL);
		case 1: return user.getUser().getUserName();
		case 2: return user.getUser().getUserLongName();
		default: return null;
		}
	}

	public boolean isCellEditable(int rowIndex, int colIndex)
	{
		return false;
	}
	
	public void setValueAt(Object value, int rowIndex, int columnIndex)
	{
	}

	public boolean canDeleteRow(int row)
	{
		return false;
	}

	public void checkRow(int row)
	{
		
	}
	public void insertRowAbove(int row)
	{
	}

	public void insertRowBelow(int row)
	{
	}

	public void deleteRow(int row, boolean warning)
	{		
	}
	
	public void appendRow(int row)
	{
	}
	
 	public Object getRowObject(int rowIndex)
 	{
 		// Padding rows have no row object.
 		if (rowIndex >= users.size()) return null;
 		return (MessengerUser)users.elementAt(rowIndex);
 	}

 	public boolean isColumnSortable(int col)
	{
		return true;
	}
	
	/**
	 * The base class sortColumn runs first. isColumnSorted(col) is read after it and passed to the
	 * comparator as the order. fireTableDataChanged makes the table redraw in the new order. The
	 * vector is shared with whoever supplied it, so that code sees the new order too.
	 */
	public void sortColumn(int col)
	{
		super.sortColumn(col);
		if (!isColumnSortable(col)) return;
		Collections.sort(users, new SortMessengerUsers(col, isColumnSorted(col)));
		fireTableDataChanged();
	}
	
	
	/**
	 * With order 0 every pair compares equal, and Collections.sort is stable, so the order stays
	 * as it is. With order 1 the operands are swapped, which reverses the result. For example,
	 * long names "Ann" and "Bob" compare as "Bob" to "Ann", which is positive, so Bob comes first.
	 * Any other non-zero order sorts ascending.
	 */
	private class SortMessengerUsers implements Comparator
	{
		private int col;
		private int order;
		
		public SortMessengerUsers(int col, int order)
		{
			this.col = col;
			this.order = order;
		}
		
		
		public int compare(Object o1, Object o2)
		{
			// Objects that are not MessengerUser compare equal, so they keep their relative
			// positions.
			if (!(o1 instanceof MessengerUser) || !(o2 instanceof MessengerUser)) return 0;
			
			if (order == 0) return 0;		// No sort
			
			MessengerUser s1 = (MessengerUser)o1;
			MessengerUser s2 = (MessengerUser)o2;
			if (order == 1)
			{
				s1 = (MessengerUser)o2;
				s2 = (MessengerUser)o1;
			}
			
			if (col == 0) 	return s1.compareTo(s2);

			if (col == 1)	return s1.getUser().compareTo(s2.getUser());

			// String.compareTo compares by character value, so capital letters sort before
			// lower-case ones.
			if (col == 2)	return s1.getUser().getUserLongName().compareTo(s2.getUser().getUserLongName());

			return 0;
		}
	}
}
