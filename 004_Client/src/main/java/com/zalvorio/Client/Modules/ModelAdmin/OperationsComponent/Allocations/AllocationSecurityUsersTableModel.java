package com.zalvorio.Client.Modules.ModelAdmin.OperationsComponent.Allocations;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.Modules.SecurityAdmin.SecurityUtilities;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Misc.LocalId;
import com.zalvorio.Client.UIComponents.Misc.LocalString;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.Allocation;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.User;

import javax.swing.DefaultCellEditor;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Table model for the security of each user on an allocation
 */
public class AllocationSecurityUsersTableModel extends BaseTableModel {
	private ModelAdminDataModel dm;
	private Module module;
	private AllocationsSubComponent AllocationsSubComponent;
	private Allocation currentAllocation;
	private SecurityUtilities securityUtilities;

	public AllocationSecurityUsersTableModel(Application application, ModelAdminDataModel dm, Module module, AllocationsSubComponent AllocationsSubComponent) {
		super(application);
		this.dm = dm;
		this.module = module;
		this.AllocationsSubComponent = AllocationsSubComponent;
		securityUtilities = new SecurityUtilities(application);
	}

	/**
	 * Enables editing only while an allocation is selected; a null allocation leaves rows listed
	 * but every security cell returns null.
	 */
	public void setAllocation(Allocation allocation) {
		getBaseTable().setEnabled(allocation != null);
		currentAllocation = allocation;
		fireTableDataChanged();
	}

	@SuppressWarnings("rawtypes")
	public Class getColumnClass(int col) {
		return super.getColumnClass(col);
	}

	/**
	 * Columns 0 to 2 have no editor; column 4 (Execute) offers yes/no levels and column 3
	 * (Definition) offers the standard levels.
	 */
	public TableCellEditor getColumnEditor(int col) {
		switch (col) {
			case 0:
			case 1:
			case 2:
				return null;
			case 4:
				return new DefaultCellEditor(ComponentFactory.createFixedSizeComboBox(10, 10, securityUtilities.getYesNoSecurityLevels()));
			default:
				return new DefaultCellEditor(ComponentFactory.createFixedSizeComboBox(10, 10, securityUtilities.getStandardSecurityLevels()));
		}
	}

	public TableCellRenderer getColumnRenderer(int col) {
		return super.getColumnRenderer(col);
	}

	public int getColumnCount() {
		return 5;
	}

	public int getPreferredColumnWidth(int col) {
		if (col == 0)
			return 115;
		if (col == 1)
			return 50;
		return 60;
	}

	/**
	 * Returns the column label for the column index passed context
	 */
	public String getColumnName(int columnIndex) {
		switch (columnIndex) {
			case 0:
				return getApplication().getLocalName("User");
			case 1:
				return getApplication().getLocalName("Source");
			case 2:
				return getApplication().getLocalName("Create\nNew");
			case 3:
				return getApplication().getLocalName("Definition");
			case 4:
				return getApplication().getLocalName("Execute");
			default:
				return null;
		}
	}

	/**
	 * Returns the total number of rows, minimum row count is ten
	 */
	public int getRowCount() {
		if (getPopulatedRowCount() < 10)
			return 10;
		return getPopulatedRowCount();
	}

	/**
	 * Returns the populated row count, which is one row for each user
	 */
	public int getPopulatedRowCount() {
		return dm.getAllocationSet().getAllUsers().size();
	}

	/**
	 * Resolves levels from the default role security allocations, used when neither the user nor
	 * the user's roles have security on the current allocation.
	 */
	public ObjectSecurity getRoleDefaultSecurityForUser(User user) {
		if (user == null)
			return null;
		// get the default security levels for this allocation for the role
		return securityUtilities.getRoleSecurityForUser(new Allocation("<Default>"), user, dm.getAllocationSet().getDefaultRoleSecurityAllocations(), dm.getAllocationSet().getUserRoles());
	}

	/**
	 * Returns the value for the cell at (row, col).
	 */
	public Object getValueAt(int row, int col) {
		if (row < 0 || row >= getPopulatedRowCount())
			return null;
		// locate the user
		User user = dm.getAllocationSet().getAllUsers().elementAt(row);
		LocalString source = new LocalString(getApplication(), "None");

		// get security for this user for this allocation
		ObjectSecurity sec = securityUtilities.getUserSecurity(currentAllocation, user);
		if (sec == null) {
			// find the security of the user's roles for this allocation
			sec = securityUtilities.getRoleSecurityForUser(currentAllocation, user, (currentAllocation == null ? null : currentAllocation.getRoleSecurity()), dm.getAllocationSet().getUserRoles());

			if (sec == null) {
				sec = getRoleDefaultSecurityForUser(user);
				if (sec != null) {
					source = new LocalString(getApplication(), "Default");
				}
			} else {
				source = new LocalString(getApplication(), "Role");
			}
		} else {
			source = new LocalString(getApplication(), "User");
		}
		switch (col) {
			case 0: // user name
				return user;
			case 1: // source
				if (currentAllocation == null)
					return null;
				else
					return source;
			case 2: // Create New
				if (currentAllocation == null)
					return null;
				else
					return new LocalString(getApplication(), "N/A");
			default: // security levels
			{
				if (currentAllocation == null)
					return null;
				// With no security at all, Execute shows No (id 1) and other level columns show
				// None (id 0).
				if (sec == null) {
					if (col == 4)
						return new LocalId(getApplication(), 1, "No");
					else
						return new LocalId(getApplication(), 0, "None");
				} else {
					// Columns 3 and 4 read context levels 1 and 2; for example column 4 maps to
					// index 4 - 2 = 2.
					return securityUtilities.getDescriptionForSecurityLevel(sec.getContextSecLevels()[col - 2]);
				}
			}
		}
	}

	/**
	 * Returns true if the cell value at row, col can be modified
	 */
	public boolean isCellEditable(int row, int col) {
		if (currentAllocation == null)
			return false;
		if (!isEnabled())
			return false;
		if (row < 0 || row >= getPopulatedRowCount())
			return false;
		if (col == 0 || col == 1 || col == 2)
			return false;
		if (!AllocationsSubComponent.isCurrentAllocationEditable())
			return false;
		// Only sessions whose major role is 0 or 1 may edit.
		if (getApplication().getSessionManager().getUser().getMajorRole() > 1)
			return false;
		User user = dm.getAllocationSet().getAllUsers().elementAt(row);
		if (user.equals(getApplication().getSessionManager().getUser()))
			return false; // user cant set it's own security state
		return true;
	}

	/**
	 * Sets the value for the cell at (row, col).
	 */
	public void setValueAt(Object value, int row, int col) {
		if (row < 0 || row >= getPopulatedRowCount())
			return;
		// Columns 0 and 1 are ignored; column 2 passes here, so writes reach index 0 even though
		// the column is not editable.
		if (col < 2)
			return;

		// only a selected security level is accepted
		if (value == null || !(value instanceof LocalId))
			return;
		LocalId id = (LocalId) value;

		// locate the user
		User user = dm.getAllocationSet().getAllUsers().elementAt(row);

		// get security for this user for this allocation
		ObjectSecurity sec = securityUtilities.getUserSecurity(currentAllocation, user);
		// A user without own security gets a new entry of ten levels with indexes 0 and 2 preset
		// to 1, then the edited level is written over it.
		if (sec == null) {
			// new user security with preset default levels
			int[] cs = new int[10];
			cs[0] = 1;
			cs[2] = 1;
			sec = new ObjectSecurity(user, currentAllocation, cs);
			currentAllocation.getUserSecurity().addElement(sec);
			sec.getContextSecLevels()[col - 2] = id.getId();
			fireTableRowsUpdated(row, row);
		}
		sec.getContextSecLevels()[col - 2] = id.getId();
		// Marks the allocation dirty in the allocations table so the change is saved with it.
		AllocationsSubComponent.getAllocationsTableModel().setDirty(currentAllocation);
	}

	/**
	 * Returns whether another row can be inserted at row
	 */
	public boolean canInsertRowAbove(int row) {
		return false;
	}

	public boolean canInsertRowBelow(int row) {
		return false;
	}

	/**
	 * Returns whether the row at row can be deleted
	 * if any allocation security is defined for the user (that they only have access to)
	 */
	public boolean canDeleteRow(int row) {
		// Uses the Definition column's edit rules as the permission to delete, so the same role,
		// editability and own-user checks apply.
		if (!isCellEditable(row, 3))
			return false;
		if (!super.canDeleteRow(row))
			return false;
		// locate user
		User user = dm.getAllocationSet().getAllUsers().elementAt(row);
		// get security for this user for this allocation
		ObjectSecurity sec = securityUtilities.getUserSecurity(currentAllocation, user);
		// Only a user's own security can be removed; role or default levels have nothing to delete
		// here.
		if (sec == null)
			return false;
		return true;
	}

	public boolean shouldAppend(int row, int col) {
		return false;
	}

	/**
	 * Checks the row for any errors
	 */
	public void checkRow(int row) {
		super.checkRow(row);
	}

	public void insertRowAbove(int row) {
		;
	}

	public void insertRowBelow(int row) {
		;
	}

	/**
	 * Removes the user's own security for the current allocation
	 */
	public void deleteRow(int row, boolean warning) {
		// locate user
		User user = dm.getAllocationSet().getAllUsers().elementAt(row);
		// get security for this user for this allocation
		ObjectSecurity sec = securityUtilities.getUserSecurity(currentAllocation, user);
		if (sec == null)
			return;
		// Removing the user entry makes the row fall back to role or default security on the next
		// repaint.
		currentAllocation.getUserSecurity().removeElement(sec);
		fireTableDataChanged();
		AllocationsSubComponent.getAllocationsTableModel().setDirty(currentAllocation);
	}

	public void appendRow(int row) {
		;
	}

	public Object getRowObject(int rowIndex) {
		return null;
	}

	/**
	 * Returns whether the column can be sorted
	 * by clicking on the header of the column
	 */
	public boolean isColumnSortable(int col) {
		return false;
	}

	public void sortColumn(int col) {
	}
}
