/*
 * Feeds a one-column, read-only Swing table from a vector of users or roles that is held by
 * reference, so the rows follow that vector's current size and contents. isTableRoles picks both
 * the header text and the row icon. The editing and row-insertion hooks do nothing, and dragging
 * the mouse over the table hands off to the table's transfer handler to start a drag.
 */
package com.zalvorio.Client.Modules.SecurityAdmin.UserRoleTreeNodes;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.Client.UIComponents.UIConstants;

import java.awt.Component;
import java.awt.dnd.DnDConstants;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class UserRoleTableModel extends BaseTableModel implements MouseMotionListener {

	private Vector securityEntities;
	private boolean isTableRoles;
	
	public UserRoleTableModel(Application application, Vector securityEntities, boolean isTableRoles) {
		super(application);
		this.securityEntities = securityEntities;
		this.isTableRoles = isTableRoles;
	}

	public Class getColumnClass(int col) {
        return super.getColumnClass(col);
    }
	
	public TableCellEditor getColumnEditor(int col) {
		return null;
    }
	
	public TableCellRenderer getColumnRenderer(int col) {
		// Only column 0 gets a renderer. A new one is built on each call; it sets the roles or
		// users icon, then lets the default renderer fill in the text from the cell value.
		if( col == 0 )
			return new DefaultTableCellRenderer() {
					public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
						this.setIcon(getApplication().getImageManager().getImage(isTableRoles ? UIConstants.ROLES_SMALL : UIConstants.USERS_SMALL));
						return super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column );
					}
				};
		return null;
    }
	
	public int getColumnCount() {
		return 1;
	}

	public int getPreferredColumnWidth(int columnIndex) {
		switch (columnIndex) {
		case 0:
			return 200;
		}
		// Any column other than 0, the only one, gets -1.
		return -1;
	}

	public String getColumnName(int columnIndex) {
		switch (columnIndex) {
			case 0: return getApplication().getLocalName(isTableRoles ? "Roles" : "Users");
		}
		return null;
	}
	
	public int getPopulatedRowCount() {
		return securityEntities.size();
	}

	public int getRowCount() {
		return getPopulatedRowCount();
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		// An out-of-range row gives null instead of throwing. The column index is ignored because
		// the row's entity is the whole cell value.
		if (rowIndex >= 0 && rowIndex < securityEntities.size()) {
			return securityEntities.get(rowIndex);
		}
		return null;
	}

	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
	}
	
	public void insertRowAbove(int row) {
	}
	
	public void insertRowBelow(int row) {
	}
	
	public void deleteRow(int row, boolean warning) {
	}

	public void appendRow(int row) {
	}

	public Object getRowObject(int rowNo) {
		return null;
	}

	public void mouseDragged(MouseEvent e) {
		try {
			// Any exception from starting the drag is swallowed, so a drag gesture never throws
			// out of this listener.
			getBaseTable().getTransferHandler().exportAsDrag( getBaseTable(), e, DnDConstants.ACTION_COPY_OR_MOVE );
		} catch (Exception e2) {
		}
	}

	public void mouseMoved(MouseEvent e) {
	}
}
