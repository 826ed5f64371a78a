/*
 * Supplies the users table: seven columns mapped onto the User objects in the data model's user
 * list, with editors and renderers for each column and rules for editing, inserting, deleting and
 * sorting rows. Each applied edit writes straight into the User, marks it updated and calls the
 * owning component's setDirty. User-name edits and selection changes also call rowObjectChanged,
 * so the component can retarget its detail table. Row insertion, appending and deletion depend on
 * the lock state set on the model and on the data model's named-user limit, and sorting reorders
 * the data model's list in place.
 */
package com.zalvorio.Client.Modules.SystemAdmin.UsersComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.ComponentState;
import com.zalvorio.Client.Interfaces.UsersDataModel;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Misc.LocalId;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.Client.UIComponents.Table.Editors.BaseTableTextField;
import com.zalvorio.Client.UIComponents.Table.Editors.BaseTextFieldCellEditor;
import com.zalvorio.Client.UIComponents.Table.Editors.DialogCellEditor;
import com.zalvorio.Client.UIComponents.Table.Renderers.BaseTextFieldCellRenderer;
import com.zalvorio.Client.UIComponents.Table.Renderers.CheckBoxCellRenderer;
import com.zalvorio.Client.UIComponents.Text.LimitedTextField;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Data.SystemAdmin.AppModule;

import java.awt.Component;
import java.text.DateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicPasswordFieldUI;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class UsersTableModel extends BaseTableModel
{
	private UsersDataModel dm;
	/**
	 * Role choices held at positions 0 to 3. The same list serves role display in getValueAt and
	 * the role editor, and the lower numbers belong to the administrator roles.
	 */
	private Vector majorRoles;
	private ComponentState usersComponent;
	
	public UsersTableModel(Application application, UsersDataModel dm, ComponentState usersComponent)
	{
		super(application);
		majorRoles = new Vector();
		this.dm = dm;
		this.usersComponent = usersComponent;
		majorRoles.addElement(new LocalId(application, 0, 
			"System Administrator"));
		majorRoles.addElement(new LocalId(application, 1,
			"Security Administrator"));
		majorRoles.addElement(new LocalId(application, 2,
			"Model Administrator"));
		majorRoles.addElement(new LocalId(application, 3,
			"Planner"));
	}
	public Class getColumnClass(int col)
	{
		if (col == 5)
		{
			return Boolean.class;
		}
		else
		{
			return super.getColumnClass(col);
		}
	}
	public TableCellEditor getColumnEditor(int col)
	{
		LimitedTextField untf;
		BaseTableTextField bttf;
		LimitedTextField luntf;
		BaseTableTextField bttfl;		
		PasswordCellEditorPanel pcep;
		LimitedTextField emtf;
		BaseTableTextField bttfem;
		Vector majorRolesForSelection;
		
		switch (col)
		{
			// User IDs are limited to 30 upper-case characters.
			case 0:
				untf = new LimitedTextField(30);
				untf.setUpperOnly(true);
				bttf = new BaseTableTextField(getApplication(), getBaseTable(), untf);
				return new BaseTextFieldCellEditor(getApplication(), getBaseTable(), bttf);				
			case 1:
				luntf = new LimitedTextField(128);
				bttfl = new BaseTableTextField(getApplication(), getBaseTable(), luntf);
				return new BaseTextFieldCellEditor(getApplication(), getBaseTable(), bttfl);				
			case 2:
				// Passwords are edited in a separate panel opened from the cell rather than typed
				// in place.
				pcep = new PasswordCellEditorPanel(getApplication());
				return new DialogCellEditor(getApplication(), pcep);
			case 3:
				// Column 3, the password date, has no editor; isCellEditable also refuses it for
				// user rows.
				return null;
			case 4:
				emtf = new LimitedTextField(128);
				bttfem = new BaseTableTextField(getApplication(), 
					getBaseTable(), emtf);
				return new BaseTextFieldCellEditor(getApplication(), getBaseTable(), bttfem);
			case 5:
				JCheckBox cb = new JCheckBox();
				cb.setHorizontalAlignment(SwingConstants.CENTER);
				return new DefaultCellEditor(cb);
			case 6:
				// The editor works on a copy, so removing the first entry for
				// non-system-administrators does not shrink the shared role list used for display.
				majorRolesForSelection = new Vector(majorRoles);
				// only a system administrator may assign the system administrator role
				if (getApplication().getSessionManager().getUser().getMajorRole() != 0)
				{
					majorRolesForSelection.remove(0);
				}
				return new DefaultCellEditor(ComponentFactory.createFixedSizeComboBox(
					10, 10, majorRolesForSelection));
			default:
				return null;
		}
	}
	public TableCellRenderer getColumnRenderer(int col)
	{
		if (col == 5)
		{
	   		return new CheckBoxCellRenderer(getApplication());
		}
		else if (col == 2)
		{
			// The password column shows "xxx" whenever a password is set and an empty cell
			// otherwise, so neither the value nor its length is visible.
			JPasswordField pw = ComponentFactory.createFixedSizePasswordField(
				20, 20);
			pw.setUI(new BasicPasswordFieldUI());
			BaseTextFieldCellRenderer cr = new BaseTextFieldCellRenderer(getApplication(), pw)
			{
				public Component getTableCellRendererComponent(JTable table, Object value,
					boolean isSelected, boolean hasFocus, int row, int col)
				{
					return super.getTableCellRendererComponent(table,
						value == null ? null : "xxx", isSelected, hasFocus, row, col);
				}
			};
			return cr;
		}
		else
		{
			return null;
		}
	}	
	public int getColumnCount()
	{
		return 7;
	}
	public int getPreferredColumnWidth(int columnIndex)
	{
		switch (columnIndex)
		{
			case 0:
				return 80;
			case 1:
				return 130;
			case 2:
				return 80;
			case 3:
				return 80;
			case 4:
				return 130;
			case 5:
				return 55;
			case 6:
				return 120;
			default:
				return -1;
		}
	}
	public String getColumnName(int columnIndex)
	{
		switch (columnIndex)
		{
			case 0:
				return getApplication().getLocalName("User ID");
			case 1:
				return getApplication().getLocalName("User\nFull Name");
			case 2:
				return getApplication().getLocalName("Password");
			case 3:
				return getApplication().getLocalName("Password\nLast Updated");
			case 4:
				return getApplication().getLocalName("eMail");
			case 5:
				return getApplication().getLocalName("Active");
			case 6:
				return getApplication().getLocalName("Major\nRole");
			default:
				return null;
		}
	}	
	public int getRowCount()
	{
		// Ten empty rows follow the users for new entries; getRowObject returns null for them.
		return getPopulatedRowCount() + 10;
	}
	public int getPopulatedRowCount()
	{
		return dm.getUsers().size();
	}
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		User user = (User) getRowObject(rowIndex);
		if (user == null) return null;
		switch (columnIndex)
		{
			case 0:
				return user.getUserName();
			case 1:
				return user.getUserLongName();
			case 2:
				return user.getPassword();
			case 3:
				// Dates show in the locale's medium style, and a missing date shows as an empty
				// cell.
				if (user.getPasswordLastUpdated() == null) return null;
				return DateFormat.getDateInstance(DateFormat.MEDIUM).format(
					user.getPasswordLastUpdated());
			case 4:
				return user.getUserEMail();
			case 5:
				return user.isActive() ? Boolean.TRUE : Boolean.FALSE;
			case 6:
				// The stored role number is matched against the role list through a LocalId built
				// from it; a number with no entry shows as an empty cell.
				int r = user.getMajorRole();
				LocalId rs = new LocalId(getApplication(), r, "");
				int i = majorRoles.indexOf(rs);
				if (i >= 0)
				{
					return majorRoles.elementAt(i);
				}
				else
				{
					return null;
				}
			default:
				return null;
		}
	}
	public boolean isCellEditable(int rowIndex, int colIndex)
	{
		// if allowed number of users is full, prevent User ID edit
		if (colIndex == 0)
		{
			// Once the user count reaches the named-user limit, User ID cells are read-only on
			// every row. For example, with a limit of 5 and 5 users, no User ID can be typed, even
			// on the empty rows.
			if (dm.getMaxNamedUsers() <= dm.getUsers().size()) return false;
		}
		// For existing users, the password date is never editable, and users whose role number is
		// below the session user's are fully read-only. The session user also cannot change their
		// own Active flag or role.
		if (rowIndex < dm.getUsers().size() && rowIndex >= 0)
		{
			if (colIndex == 3) return false;
			User user = (User) getRowObject(rowIndex);
			if (user == null) return false;
			if (user.getMajorRole() < getApplication().getSessionManager().getUser().getMajorRole()) return false;
			if ((colIndex == 6 || colIndex == 5) && user.equals(getApplication().getSessionManager().getUser()))
			{
				return false;
			}
		}
		// Padding rows and the remaining cases defer to the base model's rules.
		return super.isCellEditable(rowIndex, colIndex);
	}
	public void setValueAt(Object value, int rowIndex, int columnIndex)
	{
		// Setting an equal value changes nothing and does not mark the table dirty.
		if (value.equals(getValueAt(rowIndex, columnIndex))) return;		
		User user = (User) getRowObject(rowIndex);
		if (user == null) return;
		switch (columnIndex)
		{
			case 0:
				user.setUserName(value.toString().trim());
				// A name change also goes to rowObjectChanged, so the detail panel title can show
				// the new name.
				usersComponent.rowObjectChanged(user);
				break;
			case 1:
				user.setUserLongName(value.toString().trim());
				break;
			case 2:
				user.setPassword(value.toString());
				// A new password stamps the current date and repaints column 3 of the same row.
				user.setPasswordLastUpdated(new Date());
				fireTableCellUpdated(rowIndex, 3);
				break;
			case 4:
				user.setUserEMail(value.toString().trim());
				break;
			case 5:
				user.setIsActive(((Boolean) value).booleanValue());
				break;
			case 6:
				LocalId r = (LocalId) value;
				// Changing the role removes app areas numbered from the role number down to 1. For
				// example, role 2 removes areas 2 and 1, while role 0 removes none.
				user.setMajorRole(r.getId());
				for (int i = r.getId(); i > 0; i--)
				{
					user.removeAppArea(i);
				}
				break;
		}
		// Each applied change marks the user updated and the owning component dirty.
		user.setIsUpdated(true);
		usersComponent.setDirty(true);
	}
	public boolean canInsertRowAbove(int row)
	{
		// Rows can be added only while the model is locked for update and the user count is below
		// the named-user limit.
		if (!isLockedForUpdate()) return false;
		if (dm.getMaxNamedUsers() <= dm.getUsers().size()) return false;
		return super.canInsertRowAbove(row);
	}
	public boolean canInsertRowBelow(int row)
	{
		if (!isLockedForUpdate()) return false;
		if (dm.getMaxNamedUsers() <= dm.getUsers().size()) return false;
		return super.canInsertRowBelow(row);
	}
	public boolean canDeleteRow(int row)
	{
		if (!super.canDeleteRow(row)) return false;
		if (!isLockedForUpdate()) return false;
		User user = (User) getRowObject(row);
		if (user == null) return false;
		// The session user's own row cannot be deleted.
		if (user.equals(getApplication().getSessionManager().getUser())) return false;
		return true;
	}	
	public boolean shouldAppend(int row, int col)
	{
		if (!isLockedForUpdate()) return false;
		if (dm.getMaxNamedUsers() <= dm.getUsers().size()) return false;
		return super.shouldAppend(row, col);	
	}
	public void checkRow(int row)
	{
		super.checkRow(row);
	}
	public void insertRowAbove(int row)
	{
		dm.getUsers().insertElementAt(createUser(), row);
		usersComponent.setDirty(true);	
		fireTableDataChanged();
	}
	public void insertRowBelow(int row)
	{
		insertRowAbove(row + 1);
	}
	public void deleteRow(int row, boolean warning)
	{
		int ret;
		Object rowObject = getRowObject(row);
		if (rowObject == null) return;
		User user = (User) rowObject;		
		// With warning set, a user with a non-blank name is removed only after the user confirms.
		if (user.getUserName().trim().length() > 0 && warning)
		{
			ret = JOptionPane.showConfirmDialog(getApplication().getFrame(),
				getApplication().getLocalName("Are you sure you want to delete") + "\n" + user.getUserName() + 
				getApplication().getLocalName("?"), 
				getApplication().getLocalName("Warning"),
				JOptionPane.YES_NO_OPTION);
			if (ret != JOptionPane.OK_OPTION) return;
		}
		// Only deletions made with warning set are queued in the data model's delete list; other
		// deletions just drop the user from the list.
		if (warning)
		{
			dm.getUserDeletes().addElement(user);
		}		
		dm.getUsers().removeElementAt(row);
		usersComponent.setDirty(true);
		fireTableDataChanged();	
	}
	public void appendRow(int row)
	{
		// The new user goes at the end of the list whatever row is passed.
		dm.getUsers().addElement(createUser());
		usersComponent.setDirty(true);	
	}
	private User createUser()
	{
		String pwd = getApplication().getSessionManager().getPasswordPolicy().getInitialPassword();
		// New users start with a blank name, the policy's initial password, the current date,
		// active status and role 3, the Planner entry in the role list.
		User user = new User("", pwd, new Date(), true, 3, "", "");
		// App areas 4 and 5 are granted only when the matching module is both available and
		// licensed.
		if (isModuleAvailable(4))
		{
			user.addAppArea(4, "");
		}
		if (isModuleAvailable(5))
		{
			user.addAppArea(5, "");
		}
		user.setIsUpdated(true);
		return user;
	}
	/**
	 * Determine if a module is available and licensed
	 *@param moduleId Input module ID 
	 *@return boolean true if available, false if not
	 */
	private boolean isModuleAvailable(int moduleId)
	{
		for (AppModule am : dm.getAppModules())
		{
			// The first module with the requested id decides, and no match means unavailable.
			if (am.getAppId() != moduleId) continue;
			return am.isAvailable() && am.isLicensed();
		}
		return false;
	}
	public Object getRowObject(int rowIndex)
	{
		if (rowIndex >= dm.getUsers().size() || rowIndex < 0) return null;
		User user = dm.getUsers().elementAt(rowIndex);
		return user;
	}
	public void rowSelectionChanged(Object ro, int row)
	{
		// Non-user rows, including the empty padding rows, send null to the component, which then
		// only refreshes its menu state. Only real users are passed on to the base model.
		if (ro == null || !(ro instanceof User))
		{
			usersComponent.rowObjectChanged(null);
		}
		else
		{
			usersComponent.rowObjectChanged(ro);
			super.rowSelectionChanged(ro, row);
		}
	}
	public boolean isColumnSortable(int col)
	{
		return true;
	}
	public void sortColumn(int col)
	{
		// The base class records the new sort state first; isColumnSorted then supplies the order
		// for SortUsers, and the users list itself is reordered, so row indexes follow the new
		// order.
		super.sortColumn(col);
		if (!isColumnSortable(col)) return;
		Collections.sort(dm.getUsers(), new SortUsers(col, isColumnSorted(col)));
		fireTableDataChanged();
	}
	/**
	 * Compares two users on one column. Order 0 leaves all elements equal, order 1 swaps the
	 * operands to reverse the result, and any other order value sorts ascending.
	 */
	private class SortUsers implements Comparator
	{
		private int col;
		private int order;
		
		public SortUsers(int col, int order)
		{
			this.col = col;
			this.order = order;
		}
		public int compare(Object first, Object second)
		{
			if (!(first instanceof User) || !(first instanceof User)) return 0;
			// 0: not sorted
			if (order == 0)
			{
				return 0;
			}
			User s1 = (User) first;
			User s2 = (User) second;
			// 1: reverse order
			if (order == 1)
			{
				s1 = (User) second;
				s2 = (User) first;
			}
			if (col == 0)
			{
				return s1.getUserName().compareTo(s2.getUserName());
			}
			else if (col == 1)
			{
				return s1.getUserLongName().compareTo(s2.getUserLongName());
			}
			else if (col == 2)
			{
				return s1.getPassword().compareTo(s2.getPassword());
			}
			else if (col == 3)
			{
				// A user with no password date, which the table shows as empty, sorts ahead of
				// users that have one.
				Date d1 = s1.getPasswordLastUpdated();
				Date d2 = s2.getPasswordLastUpdated();
				if (d1 == null || d2 == null) return d1 == d2 ? 0 : d1 == null ? -1 : 1;
				return d1.compareTo(d2);
			}
			else if (col == 4)
			{
				return s1.getUserEMail().compareTo(s2.getUserEMail());
			}
			else if (col == 5)
			{
				// In ascending order, active users sort before inactive ones; two inactive users
				// fall through and compare as equal.
				if (s1.isActive() && s2.isActive()) 
				{
					return 0;
				}
				else if (!s1.isActive() && s2.isActive()) 
				{
					return 1;
				}
				else if (s1.isActive() && !s2.isActive()) 
				{
					return -1;
				}
			}
			if (col == 6)
			{
				// Role numbers compare numerically, so role 0 sorts first when ascending.
				return s1.getMajorRole() > s2.getMajorRole() ? 1 : s1.getMajorRole() < s2.getMajorRole() ? -1 : 0;
			}
			return 0;
		}
	}
}
