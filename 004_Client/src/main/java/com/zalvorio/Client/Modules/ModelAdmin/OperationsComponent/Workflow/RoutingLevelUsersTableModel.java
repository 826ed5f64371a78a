/*
 * Table model for the participants of one workflow routing level. It works on a list of cloned
 * WorkflowRoutingLevelUser objects, so the level itself is not changed; callers read the result
 * from getParticipants. There are five columns (user, e-mail notification, messenger notification,
 * edit permission, comment), and ten spare rows follow the filled ones. Editing, inserting,
 * deleting and appending need a loaded level, an enabled table and the workflow maintenance
 * permission. Edits set a dirty flag that also enables the OK button of the dialog given through
 * setDialog. setRoutingLevel must be called before any edit, and it resets both the list and the
 * flag.
 */
package com.zalvorio.Client.Modules.ModelAdmin.OperationsComponent.Workflow;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.UIComponents.ComboBox.SearchableComboBox;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.Client.UIComponents.Table.Renderers.CheckBoxCellRenderer;
import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowRoutingLevel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowRoutingLevelUser;
import com.zalvorio.ClientServer.Data.Session.User;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

//=====================================================================================================================================================
//
//  CLASS: RoutingLevelUsersTableModel
//    EXTENDS: BaseTableModel
//
//=====================================================================================================================================================
public class RoutingLevelUsersTableModel extends BaseTableModel {

	//=====================================================================================================================================================
	//
	//  VARIABLES
	//
	//=====================================================================================================================================================
	private ModelAdminDataModel dm; 
	private User sessionUser;
	/**
	 * Working copies of the level's participants; null when no level is loaded.
	 */
	private Vector<WorkflowRoutingLevelUser> routingUsers;
	private WorkflowRoutingLevel level;
	/**
	 * One combo box is shared by every column 0 editor; its choices are replaced each time a level
	 * is loaded.
	 */
	private SearchableComboBox usersCombo;
	private boolean isDirty = false;
	/**
	 * May be null, in which case setDirty changes only the flag.
	 */
	private StdDialog dlg;
	
	//=====================================================================================================================================================
	//
	//  CONSTRUCTOR
	//
	//=====================================================================================================================================================
	public RoutingLevelUsersTableModel(Application application, ModelAdminDataModel dm) {
		super(application);
		this.dm = dm;
		sessionUser = getApplication().getSessionManager().getSession().getUser();
		// The combo starts with every user of the workflow set; setRoutingLevel later narrows the
		// list.
		usersCombo = ComponentFactory.createFixedSizeComboBox(10, 10, dm.getWorkflowSet().getUsers());
	}
	
	public void setDialog(StdDialog dlg) {
		this.dlg = dlg;
	}
	
	//=====================================================================================================================================================
	//
	//  TABLE MODEL
	//
	//=====================================================================================================================================================
	public void setRoutingLevel(WorkflowRoutingLevel level) {
		this.level = level;
		if (level != null) {
			getBaseTable().setEnabled(true);
			
			routingUsers = new Vector<WorkflowRoutingLevelUser>();
			for (WorkflowRoutingLevelUser user : level.getParticipants()) {
				// Each participant is cloned, so cell edits stay out of the level until a caller
				// applies the result of getParticipants.
				routingUsers.add(user.clone());
			}
			
			User mainUser = level.getPrimaryUser();
			Vector<User> users = new Vector<User>();
			users.addAll(dm.getWorkflowSet().getUsers());
			// The level's primary user is removed from the choices, so it cannot be picked again
			// as an extra participant.
			users.remove(mainUser);
			
			usersCombo.setVector(users);
			usersCombo.updateForChangesToModel();
			
		} else {
			getBaseTable().setEnabled(false);
			routingUsers = null;
		}
		// The flag is reset directly after the refresh rather than through setDirty, so loading a
		// level never counts as an edit and never touches the OK button.
		fireTableDataChanged();
		isDirty = false;
	}

	public Class getColumnClass(int col) {
		return super.getColumnClass(col);
	}
	
	/**
	 * A new editor is built on each call. Column 0 edits through the shared users combo, and
	 * columns 1 to 3 use a centred check box.
	 */
	public TableCellEditor getColumnEditor(int col) {
		switch (col) {
		case 0: return new DefaultCellEditor(usersCombo);
		case 1:
		case 2:
		case 3:
			JCheckBox cb = new JCheckBox();
			cb.setHorizontalAlignment(JCheckBox.CENTER);
			return new DefaultCellEditor(cb);
		default: return null;
		}
	}
	
	public TableCellRenderer getColumnRenderer(int col) {
		switch (col) {
		case 1:
		case 2:
		case 3:
			return new CheckBoxCellRenderer(getApplication());
		default: return super.getColumnRenderer(col);
		}
	}
	
	public int getColumnCount() {
		return 5;
	}
	
	/**
	 * Column widths are 120 for the participant, 200 for the comment and 60 for each check-box
	 * column.
	 */
	public int getPreferredColumnWidth(int col) {
		if (col == 0) {
			return 120;
		} else if (col == 4) {
			return 200;
		} else {
			return 60;
		}
	}
	
	public String getColumnName(int columnIndex) {
		switch (columnIndex) {
		case 0 : return getApplication().getLocalName("Participant");
		case 1 : return getApplication().getLocalName("Notify by\ne-mail");
		case 2 : return getApplication().getLocalName("Notify by\nMessenger");
		case 3 : return getApplication().getLocalName("Can Edit\nData?");
		case 4 : return getApplication().getLocalName("Comment");
		default : return null;
		}
	}
	
	/**
	 * For example, three participants give 13 rows, and no loaded level gives 10.
	 */
	public int getRowCount() {
		// always leaves lots of blank rows at the end of the table for editing
		return getPopulatedRowCount() + 10;
	}
	
	public int getPopulatedRowCount() {
		if (routingUsers == null) {
			return 0;
		} else {
			return routingUsers.size();
		}
	}
	
	public Object getValueAt(int row, int col) {
		// Spare rows return null because getRowObject bounds-checks the row. Column 0 returns the
		// user's string form rather than the User object.
		WorkflowRoutingLevelUser user = getRoutingUser(row);
		if (user == null) return null;
		switch (col) {
			case 0 : return user.getUser().toString();
			case 1 : return user.isNotifyByEMail();
			case 2 : return user.isNotifyByMessenger();
			case 3 : return user.isAllowEditing();
			case 4 : return user.getComment();
			default : return null;
		}
	}

	public boolean isCellEditable(int row, int col) {
		if (!canEdit()) return false;
		if (!dm.getWorkflowSet().canMaintainWorkflow()) return false; 
		return super.isCellEditable(row, col);
	}

	public void setValueAt(Object value, int row, int col) {
		// Writes to the spare rows are dropped, so a row must first be appended or inserted before
		// it can take values.
		if (row < 0 || row >= getPopulatedRowCount()) return;
		WorkflowRoutingLevelUser user = getRoutingUser(row);
		if (user == null) return;
		switch (col) {
			// The combo editor hands back a User object; any other value type leaves the row
			// unchanged and not dirty.
			case 0 : if (value == null || !(value instanceof User)) return; user.setUser((User)value); break;
			case 1 : if (value == null || !(value instanceof Boolean)) return; user.setNotifyByEMail((Boolean)value); break;
			case 2 : if (value == null || !(value instanceof Boolean)) return; user.setNotifyByMessenger((Boolean)value); break;
			case 3 : if (value == null || !(value instanceof Boolean)) return; user.setAllowEditing((Boolean)value); break;
			case 4 :
				if (value == null) return;
				String comment = value.toString().trim();
				// The comment is trimmed and then cut to 1000 characters; for example, a
				// 1200-character comment keeps its first 1000.
				if (comment.length() > 1000) comment = comment.substring(0, 1000);
				user.setComment(comment);
		}
		setDirty(true);
	}
	
	public void setDirty(boolean state) {
		isDirty = state;
		// Only a true state enables OK; setting false never disables it again.
		if (dlg != null && state) dlg.getOkButton().setEnabled(true);
	}

	public boolean isDirty() {
		return isDirty;
	}
	
	public Vector<WorkflowRoutingLevelUser> getParticipants() {
		return routingUsers;
	}
	
	/**
	 * Editing needs both a loaded level and an enabled table; setRoutingLevel keeps the two in
	 * step.
	 */
	public boolean canEdit() {
		if (routingUsers == null) return false;
		return getBaseTable().isEnabled();
	}

	/**
	 * Each row operation checks the loaded level and the maintenance permission before deferring
	 * to the base table's own rules.
	 */
	public boolean canInsertRowAbove(int row) {
		if (!canEdit()) return false;
		if (!dm.getWorkflowSet().canMaintainWorkflow()) return false; 
		return super.canInsertRowAbove(row);		
	}

	public boolean canInsertRowBelow(int row) {
		if (!canEdit()) return false;
		if (!dm.getWorkflowSet().canMaintainWorkflow()) return false; 
		return super.canInsertRowBelow(row);		
	}

	public boolean canDeleteRow(int row) {
		if (!canEdit()) return false;
		if (!dm.getWorkflowSet().canMaintainWorkflow()) return false; 
		return super.canDeleteRow(row);		
	}

	public boolean shouldAppend(int row, int col) {
		if (!canEdit()) return false;
		if (!dm.getWorkflowSet().canMaintainWorkflow()) return false; 
		return super.shouldAppend(row, col);		
	}
	
	public void checkRow(int row) {
		super.checkRow(row);
		// A full refresh follows the base row check so every row is redrawn.
		fireTableDataChanged();
	}
	
	// creates a blank participant for the current level
	private WorkflowRoutingLevelUser createRoutingUser() {
		// The blank participant has an empty user name, which deleteRow treats as not worth
		// marking dirty.
		return new WorkflowRoutingLevelUser(level, new User("", ""));
	}
	
	public void insertRowAbove(int row) {
		// Inserting does not set dirty; OK stays disabled until a cell of the new row is edited.
		routingUsers.insertElementAt(
				createRoutingUser(),
				row
		);
	}

	public void insertRowBelow(int row) {
		// For example, row 2 inserts the new participant at index 3.
		insertRowAbove(row + 1);		
	}
	
	public void appendRow(int row) {
		// The row argument is ignored, and the blank participant always goes to the end of the
		// list.
		routingUsers.addElement(
				createRoutingUser()
		);
	}
	
	public void deleteRow(int row, boolean warning) {
		// Spare rows give null here, so deleting them does nothing.
		WorkflowRoutingLevelUser user = getRoutingUser(row);
		if (user == null) return;
		if (warning) {
			int ret = JOptionPane.showConfirmDialog(
					getApplication().getFrame(), 
					getApplication().getLocalName("Are you sure you want to delete") + "\n" + user.toString() + getApplication().getLocalName("?"), 
					getApplication().getLocalName("Warning"), 
					JOptionPane.YES_NO_OPTION);
			if (ret != JOptionPane.YES_OPTION) return;
		}
		// remove element
		routingUsers.removeElementAt(row);
		// Only removing a participant with a non-blank user name after a confirmed warning marks
		// the model dirty. Removing a blank row, or deleting without a warning, leaves OK as it
		// was.
		if (user.getUser() != null && user.getUser().getUserName().trim().length() > 0 && warning) setDirty(true);
		fireTableDataChanged();
	}
	
	public Object getRowObject(int row) {
		if (row < 0 || row >= getPopulatedRowCount()) return null;
		if (routingUsers == null) return null;
		return (WorkflowRoutingLevelUser)routingUsers.elementAt(row);
	}
	
	private WorkflowRoutingLevelUser getRoutingUser(int row) {
		return (WorkflowRoutingLevelUser)getRowObject(row);
	}
	
	public boolean isColumnSortable(int col) {
		// Columns 0 to 2 are sortable; columns 3 and 4 are not.
		if (col >= 3) return false;
		return true;
	}

	public void sortColumn(int col) {
		super.sortColumn(col);
		// The working list itself is reordered, so later edits and deletions by row index follow
		// the new order. Sorting does not set dirty.
		Collections.sort(routingUsers, new SortParticipants(col, isColumnSorted(col)));
		fireTableDataChanged();
	}

	/**
	 * Orders participants by one column: order 0 keeps everything equal, order 1 swaps the
	 * operands to give descending order, and any other value gives ascending order. Column 0
	 * compares the User objects, and columns 1 to 3 compare their booleans.
	 */
	private class SortParticipants implements Comparator {
		private int col;
		private int order;
		
		public SortParticipants(int col, int order) {
			this.col = col;
			this.order = order;
		}
		
		public int compare(Object o1, Object o2) {
			// Objects that are not participants compare as equal and keep their relative
			// positions.
			if (!(o1 instanceof WorkflowRoutingLevelUser) || !(o2 instanceof WorkflowRoutingLevelUser)) return 0;

			// unsorted
			if (order == 0) return 0;
			
			WorkflowRoutingLevelUser s1 = (WorkflowRoutingLevelUser)o1;
			WorkflowRoutingLevelUser s2 = (WorkflowRoutingLevelUser)o2;
			
			// reversed order
			if (order == 1) {
				s1 = (WorkflowRoutingLevelUser)o2;
				s2 = (WorkflowRoutingLevelUser)o1;
			}
			
			if (col == 0) {
				return s1.getUser().compareTo(s2.getUser());
			} else if (col == 1) {
				Boolean b1 = new Boolean(s1.isNotifyByEMail());
				Boolean b2 = new Boolean(s2.isNotifyByEMail());
				// Boolean.compareTo puts false before true, so in ascending order unchecked rows
				// come first.
				return b1.compareTo(b2);
			} else if (col == 2) {
				Boolean b1 = new Boolean(s1.isNotifyByMessenger());
				Boolean b2 = new Boolean(s2.isNotifyByMessenger());
				return b1.compareTo(b2);
			} else if (col == 3) {
				Boolean b1 = new Boolean(s1.isAllowEditing());
				Boolean b2 = new Boolean(s2.isAllowEditing());
				return b1.compareTo(b2);
			} else {
				return 0;
			}
			
		}
	}
	
}
//=====================================================================================================================================================
//  EOF - RoutingLevelUsersTableModel
//=====================================================================================================================================================
