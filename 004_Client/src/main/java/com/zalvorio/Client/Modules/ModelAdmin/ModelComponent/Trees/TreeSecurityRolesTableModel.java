/*
 * Lists every role of the tree set with its security levels for the current tree, one row per role
 * and at least ten rows shown. For each role it uses the tree's own ObjectSecurity entry when
 * there is one, otherwise the role's default security, and the Source column reports which was
 * used. Columns 2 to 7 map to index col - 2 of the entry's context level array. Editing a cell
 * creates a role-specific entry when none exists, and deleting a row removes that entry so the
 * role falls back to the default again.
 */
package com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.Trees;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.Modules.SecurityAdmin.SecurityUtilities;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Misc.LocalId;
import com.zalvorio.Client.UIComponents.Misc.LocalString;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.SecurityAdmin.Role;

import javax.swing.DefaultCellEditor;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

//------------------------------------------------------------------------
// Context permissions are specific per role and per tree.
// Roles without their own entry fall back to the default role security.
//------------------------------------------------------------------------
public class TreeSecurityRolesTableModel extends BaseTableModel {

	private ModelAdminDataModel dm;
	private Module module;
	private TreesSubComponent treesSubComponent;
	private Tree currentTree;
	/**
	 * Supplies the security lookups and the lists of levels offered in the combo boxes.
	 */
	private SecurityUtilities securityUtilities;

	public TreeSecurityRolesTableModel(Application application, ModelAdminDataModel dm, Module module,
		TreesSubComponent treesSubComponent) {
		super(application);
		this.dm = dm;
		this.module = module;
		this.treesSubComponent = treesSubComponent;
		securityUtilities = new SecurityUtilities(application);
	}

	public void setTree(Tree t) {
		getBaseTable().setEnabled(t != null);
		currentTree = t;
		fireTableDataChanged();
	}

	@Override
	public Class getColumnClass(int col) {
		return super.getColumnClass(col);
	}

	@Override
	public TableCellEditor getColumnEditor(int col) {
		switch (col) {
			case 0:
			case 1:
				return null;
			// Yes/No columns get the yes/no levels, column 5 gets the levels for the tree node
			// definition context, and the other columns get the standard levels.
			case 2: // Create new?
			case 4: // Create new node?
				return new DefaultCellEditor(ComponentFactory.createFixedSizeComboBox(10, 10,
					securityUtilities.getYesNoSecurityLevels()));
			case 5: // Node definitions
				return new DefaultCellEditor(ComponentFactory.createFixedSizeComboBox(10, 10,
					securityUtilities.getSecurityLevelsForObjectTypeContext("Tree", Tree.SECURITY_CONTEXT_NODE_DEFINITION)));
			default:
				return new DefaultCellEditor(ComponentFactory.createFixedSizeComboBox(10, 10,
					securityUtilities.getStandardSecurityLevels()));
		}
	}

	@Override
	public TableCellRenderer getColumnRenderer(int col) {
		return super.getColumnRenderer(col);
	}

	@Override
	public int getColumnCount() {
		return 8;
	}

	@Override
	public int getPreferredColumnWidth(int col) {
		if (col == 0)
			return 115;
		if (col == 1)
			return 50;
		return 50;
	}

	@Override
	public String getColumnName(int columnIndex) {
		switch (columnIndex) {
			case 0:
				return getApplication().getLocalName("Role");
			case 1:
				return getApplication().getLocalName("Source");
			case 2:
				return getApplication().getLocalName("Create\nNew");
			case 3:
				return getApplication().getLocalName("Definition");
			case 4:
				return getApplication().getLocalName("Create\nNew Node");
			case 5:
				return getApplication().getLocalName("Node\nDefinitions");
			case 6:
				return getApplication().getLocalName("Node\nData");
			case 7:
				return getApplication().getLocalName("Node\nNotes");
		}
		return null;
	}

	@Override
	public int getRowCount() {
		// Pads the table to at least 10 rows when there are fewer roles.
		if (getPopulatedRowCount() < 10)
			return 10;
		return getPopulatedRowCount();
	}

	@Override
	public int getPopulatedRowCount() {
		return dm.getTreeSet().getAllRoles().size();
	}

	public ObjectSecurity getRoleDefaultSecurity(Role role) {
		if (role == null)
			return null;
		// Looks the role up under a placeholder tree named "<Default>" among the tree set's
		// default role security trees.
		return securityUtilities.getRoleSecurity(new Tree("<Default>"), role, dm.getTreeSet().getDefaultRoleSecurityTrees());
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (row < 0 || row >= getPopulatedRowCount())
			return null;
		Role role = dm.getTreeSet().getAllRoles().elementAt(row);
		LocalString source = new LocalString(getApplication(), "None");
		// A tree-specific entry wins; otherwise the default is used and Source becomes "Default",
		// or stays "None" when neither exists.
		ObjectSecurity sec = securityUtilities.getRoleSecurity(currentTree, role);
		if (sec == null) {
			sec = getRoleDefaultSecurity(role);
			if (sec != null) {
				source = new LocalString(getApplication(), "Default");
			}
		} else {
			source = new LocalString(getApplication(), "Role");
		}
		switch (col) {
			case 0:
				return role;
			case 1:
				if (currentTree == null)
					return null;
				return source;
			case 2: // Create New
			case 6: // Node Data
				// Create New and Node Data always read "N/A" while a tree is loaded.
				if (currentTree == null)
					return null;
				return new LocalString(getApplication(), "N/A");
			default:
				if (currentTree == null)
					return null;
				if (sec == null) {
					// Without any entry, yes/no columns show id 1 "No" and the others id 0 "None".
					if (col == 2 || col == 4)
						return new LocalId(getApplication(), 1, "No");
					else
						return new LocalId(getApplication(), 0, "None");
				}
				// Column 3 reads index 1 and column 7 reads index 5 of the context levels.
				return securityUtilities.getDescriptionForSecurityLevel(sec.getContextSecLevels()[col - 2]);
		}
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		if (currentTree == null)
			return false;
		if (!isEnabled())
			return false;
		if (row < 0 || row >= getPopulatedRowCount())
			return false;
		if (col == 0)
			return false;
		if (col == 1)
			return false;
		if (col == 2) // No create.
			return false;
		if (col == 6) // No node data.
			return false;
		if (!treesSubComponent.isCurrentTreeEditable())
			return false;
		// Only users whose major role is 0 or 1 may change tree security.
		if (getApplication().getSessionManager().getUser().getMajorRole() > 1)
			return false;
		return true;
	}

	@Override
	public void setValueAt(Object value, int row, int col) {
		if (row < 0 || row >= getPopulatedRowCount())
			return;
		if (col < 2) // Shouldn't get to here but just in case.
			return;
		if (value == null || !(value instanceof LocalId))
			return;
		LocalId id = (LocalId) value;
		Role role = dm.getTreeSet().getAllRoles().elementAt(row);
		ObjectSecurity sec = securityUtilities.getRoleSecurity(currentTree, role);
		// First edit for this role on this tree: a new 10-slot entry with both create flags set to
		// 1 ("No") is added to the tree, so the row's Source turns to "Role".
		if (sec == null) {
			int[] cs = new int[10];
			cs[0] = 1; // Create new: No.
			cs[2] = 1; // Create new node: No.
			sec = new ObjectSecurity(role, currentTree, cs);
			currentTree.getRoleSecurity().addElement(sec);
			sec.getContextSecLevels()[col - 2] = id.getId();
			fireTableRowsUpdated(row, row);
		}
		sec.getContextSecLevels()[col - 2] = id.getId();
		treesSubComponent.getTreesTableModel().setDirty(currentTree);
	}

	@Override
	public boolean canInsertRowAbove(int row) {
		return false;
	}

	@Override
	public boolean canInsertRowBelow(int row) {
		return false;
	}

	@Override
	public boolean canDeleteRow(int row) {
		// Reuses the edit check on column 3 as the general permission test, then allows deletion
		// only when the role has its own entry for this tree.
		if (!isCellEditable(row, 3))
			return false;
		if (!super.canDeleteRow(row))
			return false;
		Role role = dm.getTreeSet().getAllRoles().elementAt(row);
		ObjectSecurity sec = securityUtilities.getRoleSecurity(currentTree, role);
		if (sec == null)
			return false;
		return true;
	}

	@Override
	public boolean shouldAppend(int row, int col) {
		return false;
	}

	@Override
	public void checkRow(int row) {
		super.checkRow(row);
	}

	public void insertRowAbove(int row) {
	}

	public void insertRowBelow(int row) {
	}

	@Override
	public void deleteRow(int row, boolean warning) {
		Role role = dm.getTreeSet().getAllRoles().elementAt(row);
		ObjectSecurity sec = securityUtilities.getRoleSecurity(currentTree, role);
		if (sec == null)
			return;
		// Removing the role-specific entry makes the row fall back to the default security.
		currentTree.getRoleSecurity().removeElement(sec);
		fireTableDataChanged();
		treesSubComponent.getTreesTableModel().setDirty(currentTree);
	}

	public void appendRow(int row) {
	}

	@Override
	public Object getRowObject(int rowIndex) {
		// No row object is exposed.
		return null;
	}

	@Override
	public boolean isColumnSortable(int col) {
		return false;
	}

	@Override
	public void sortColumn(int col) {
	}
}
