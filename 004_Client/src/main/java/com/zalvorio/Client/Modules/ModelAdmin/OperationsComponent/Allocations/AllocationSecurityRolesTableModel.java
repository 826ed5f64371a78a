/*
 * Table model for the role security of one allocation: one row per role in the allocation set,
 * with columns for role, source, a create-new placeholder and two editable levels, definition and
 * execute. Values come from the allocation's own security for the role or, failing that, from the
 * allocation set's default role security, and the Source column shows which one applied. Edits
 * through the combo editors write into the security's level array at index column minus 2 and mark
 * the allocation dirty in the sub-component's allocations table model. Deleting a row removes the
 * explicit entry so that the default applies again. setAllocation must be called first, since
 * without a current allocation every column except the role is empty.
 */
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
import com.zalvorio.ClientServer.Data.SecurityAdmin.Role;

import javax.swing.DefaultCellEditor;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class AllocationSecurityRolesTableModel extends BaseTableModel
	{
	private ModelAdminDataModel dm;
	private Module module;
	private AllocationsSubComponent allocationsSubComponent;
	private Allocation currentAllocation;
	private SecurityUtilities securityUtilities;

	public AllocationSecurityRolesTableModel(Application application, ModelAdminDataModel dm, Module module, AllocationsSubComponent allocationsSubComponent)
		{
		super(application);

		this.dm = dm;
		this.module = module;
		this.allocationsSubComponent = allocationsSubComponent;
		securityUtilities = new SecurityUtilities(application);
		}

	/**
	 * Disables the table when no allocation is given and refreshes every row for the new one.
	 */
	public void setAllocation(Allocation allocation)
		{
		getBaseTable().setEnabled(allocation != null);
		currentAllocation = allocation;
		this.fireTableDataChanged();
		}


	public Class getColumnClass(int col)
		{
		return super.getColumnClass(col);
		}

	/**
	 * Columns 0 to 2 get no editor, column 4 gets yes/no levels and column 3 gets the standard
	 * levels; a new editor is built on each call.
	 */
	public TableCellEditor getColumnEditor(int col)
		{
		switch (col)
			{
			case(0): case(1): case(2):
				return null;
			case(4):
				return new DefaultCellEditor(ComponentFactory.createFixedSizeComboBox(10, 10, securityUtilities.getYesNoSecurityLevels()));
			default:
				return new DefaultCellEditor(ComponentFactory.createFixedSizeComboBox(10, 10, securityUtilities.getStandardSecurityLevels()));
			}
		}

	public TableCellRenderer getColumnRenderer(int col)
		{
		return super.getColumnRenderer(col);
		}

	public int getColumnCount()
		{
		return 5;
		}

	public int getPreferredColumnWidth(int col)
		{
		if (col == 0) return 115;
		if (col == 1) return 60;
		return 60;
		}

	public String getColumnName(int columnIndex)
		{
		switch(columnIndex)
			{
			case(0):
				return getApplication().getLocalName("Role");
			case(1):
				return getApplication().getLocalName("Source");
			case(2):
				return getApplication().getLocalName("Create\nNew");
			case(3):
				return getApplication().getLocalName("Definition");
			case(4):
				return getApplication().getLocalName("Execute");
			}
		return null;
		}

	/**
	 * Pads the table to at least 10 rows: with 4 roles it shows 10 rows, and rows 4 to 9 stay
	 * blank because getValueAt returns null past the populated count.
	 */
	public int getRowCount()
		{
		if (getPopulatedRowCount() < 10) return 10;
		return getPopulatedRowCount();
		}

	public int getPopulatedRowCount()
		{
		return dm.getAllocationSet().getAllRoles().size();
		}


	/**
	 * Looks up the role in the allocation set's default role security list, matched against a new
	 * Allocation named <Default>.
	 */
	public ObjectSecurity getRoleDefaultSecurity(Role role)
		{
		if (role == null)
			return null;
		return securityUtilities.getRoleSecurity(new Allocation("<Default>"), role, dm.getAllocationSet().getDefaultRoleSecurityAllocations());
		}

	public Object getValueAt(int row, int col)
		{
		if ((row < 0) || (row >= getPopulatedRowCount()))
			return null;
		Role	role = dm.getAllocationSet().getAllRoles().elementAt(row);
		// check for exact security
		ObjectSecurity	sec;
		LocalString source = new LocalString(getApplication(), "None");
		// The explicit entry is tried first; Source reads Role for it, Default for the fallback
		// and None when neither exists.
		sec = securityUtilities.getRoleSecurity(currentAllocation, role);
		if (sec == null)
			{
			// No exact security, try to get a default
			sec = getRoleDefaultSecurity(role);
			if (sec != null)
				source = new LocalString(getApplication(), "Default");
			}
		else
			source = new LocalString(getApplication(), "Role");

		// Columns 3 and 4 read level slots 1 and 2, found by col - 2.
		switch (col)
			{
 			case (0):
				return role;
			case (1):
				if (currentAllocation == null) return null;
				return source;
			case (2):
				if (currentAllocation == null) return null;
				return new LocalString(getApplication(), "N/A");
			default:
				if (currentAllocation == null) return null;
				// With no security at all, execute shows No (id 1) and definition shows None (id
				// 0).
				if (sec == null)
					{
					if (col == 4)
						return new LocalId(getApplication(), 1, "No");
					return new LocalId(getApplication(), 0, "None");
					}
				return securityUtilities.getDescriptionForSecurityLevel(sec.getContextSecLevels()[col-2]);
 			}
		}

	public boolean isCellEditable( int row, int col )
		{
		// Only columns 3 and 4 of populated rows are editable, and only while an allocation is
		// set, the model is enabled, the sub-component reports the allocation editable and the
		// user's major role is at most 1.
		if (currentAllocation==null) return false;
		if (!isEnabled()) return false;
		if ((row < 0) || (row >= getPopulatedRowCount()))
			return false;
 		switch (col)
			{
 			case (0):
			case (1):
			case (2):
				return false;
			default:
				if (!allocationsSubComponent.isCurrentAllocationEditable())
					return false;
				if (getApplication().getSessionManager().getUser().getMajorRole() > 1)
					return false;
				return true;
 			}
		}

	public void setValueAt(Object value, int row, int col)
		{
		LocalId id;
		Role role;
		ObjectSecurity sec;

		if ((row < 0) || (row >= getPopulatedRowCount()))
			return;

		// Columns below 2 hold no level, and values that are not LocalId, null included, are
		// dropped.
		if (col < 2) return;

		if ((value == null) || !(value instanceof LocalId))
			return;

		id = (LocalId)value;
		role = dm.getAllocationSet().getAllRoles().elementAt(row);

		sec = securityUtilities.getRoleSecurity(currentAllocation, role);
		// A role with no explicit entry gets a new 10-slot array with slots 0 and 2 set to 1,
		// added to the allocation; nothing is copied from the default, so setting column 3 to id 2
		// leaves slots 0 to 2 at 1, 2, 1.
		if (sec == null)
			{
			// create security
			int[] cs = new int[10];
			cs[0] = 1;
			cs[2] = 1;
			sec = new ObjectSecurity(role, currentAllocation, cs);
			currentAllocation.getRoleSecurity().addElement(sec);
			sec.getContextSecLevels()[col-2] = id.getId();
			fireTableRowsUpdated(row, row);
			}

		// Both new and existing entries get the slot written here, and then the allocation is
		// marked dirty in the allocations table model.
		sec.getContextSecLevels()[col-2] = id.getId();
		allocationsSubComponent.getAllocationsTableModel().setDirty(currentAllocation);
		}


	public boolean canInsertRowAbove(int row)
		{
		return false;
		}

	public boolean canInsertRowBelow(int row)
		{
		return false;
		}

	/**
	 * Deletion uses the editability of column 3 as its permission check and is allowed only where
	 * an explicit entry exists to remove.
	 */
	public boolean canDeleteRow(int row)
		{
		if (!isCellEditable(row, 3)) return false; // using column 3
		if (!super.canDeleteRow(row)) return false;
		Role	role = dm.getAllocationSet().getAllRoles().elementAt(row);
		ObjectSecurity sec = securityUtilities.getRoleSecurity(currentAllocation, role);
		if (sec == null) return false;
		return true;
		}

	public boolean shouldAppend(int row, int col)
		{
		return false;
		}

	public void checkRow(int row)
		{
		super.checkRow(row);
		}

	public void insertRowAbove(int row)
		{
		return;
		}

	public void insertRowBelow(int row)
		{
		return;
		}

	/**
	 * Only explicit entries are removed; a row showing a default or nothing is left unchanged.
	 */
	public void deleteRow(int row, boolean warning)
		{
		// delete security
		Role	role = dm.getAllocationSet().getAllRoles().elementAt(row);
		ObjectSecurity sec = securityUtilities.getRoleSecurity(currentAllocation, role);
		if (sec == null) return;

		currentAllocation.getRoleSecurity().removeElement(sec);
		// Default might show through
		this.fireTableDataChanged();
		allocationsSubComponent.getAllocationsTableModel().setDirty(currentAllocation);
		}

	public void appendRow(int row)
		{
		}


	public boolean isColumnSortable(int col)
		{
		return false;
		}

	public void sortColumn(int col)
		{
		}

	public Object getRowObject(int rowIndex)
		{
		return  null;
		}

	}
