/*
 * Backs the role grid of a version's security panel: one row for each role in the version set,
 * showing where that role's security comes from and its level in each context column. setVersion
 * picks the version. With none set, the table is disabled and every cell but the role name is
 * empty. Each read looks for the role's entry in the current version first and falls back to the
 * default role security. Edits write into the current version's role security list, creating an
 * entry on the first edit, and then mark the version dirty in the versions table model.
 */
package com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.Versions;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.Modules.SecurityAdmin.SecurityUtilities;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Misc.LocalId;
import com.zalvorio.Client.UIComponents.Misc.LocalString;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.SecurityAdmin.Role;

import javax.swing.DefaultCellEditor;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class VersionSecurityRolesTableModel extends BaseTableModel {

	
	private ModelAdminDataModel dm;
	private Module module;
	private VersionsSubComponent versionsSubComponent;
	/**
	 * Version being shown; it stays null until setVersion is given one, and while null all columns
	 * but the first read as null and no cell can be edited.
	 */
	private Version currentVersion;
	private SecurityUtilities securityUtilities;
	
	public VersionSecurityRolesTableModel(Application application, ModelAdminDataModel dm, Module module, VersionsSubComponent versionsSubComponent) {
		super(application);
		this.dm = dm;
		this.module = module;
		this.versionsSubComponent = versionsSubComponent;
		securityUtilities = new SecurityUtilities(application);
	}
	

	/**
	 * Enables the table only for a non-null version and refreshes every row, since every value
	 * read depends on the chosen version.
	 */
	public void setVersion(Version v) {
		this.getBaseTable().setEnabled(v != null);
		currentVersion = v;
		fireTableDataChanged();
	}
	
	public Class getColumnClass(int col) {
		return super.getColumnClass(col);
	}
	
	/**
	 * Each call builds a fresh combo box of the standard security levels; the role and source
	 * columns get no editor.
	 */
	public TableCellEditor getColumnEditor(int col) {
		switch (col) {
		case 0: // role
		case 1: // source
			return null;
		default: // create new, definition, accounting data, notes
			return new DefaultCellEditor(ComponentFactory.createFixedSizeComboBox(10, 10, securityUtilities.getStandardSecurityLevels()));
		}
	}

	public TableCellRenderer getColumnRenderer(int col) {
		return super.getColumnRenderer(col);
	}
	
	public int getColumnCount() {
		return 6;
	}
	
	public int getPreferredColumnWidth(int col) {
		if (col == 0) {
			return 115;
		}
		if (col == 1) {
			return 60;
		}
		return 60;
	}
	
	public String getColumnName(int columnIndex) {
		switch (columnIndex) {
			case 0: return getApplication().getLocalName("Role");
			case 1: return getApplication().getLocalName("Source");
			case 2: return getApplication().getLocalName("Create\nNew");
			case 3: return getApplication().getLocalName("Definition");
			case 4: return getApplication().getLocalName("Data");
			case 5: return getApplication().getLocalName("Notes");
		}
		return null;
	}
	
	public int getRowCount() {
		// always show some blank rows
		if (getPopulatedRowCount() < 10) {
			// Pads to at least 10 rows: with 3 roles the table still shows 10 rows, and rows 3 to
			// 9 read as null and can never be edited.
			return 10;
		}
		return getPopulatedRowCount();
	}

	public int getPopulatedRowCount() {
		return dm.getVersionSet().getAllRoles().size();
	}
	
	public ObjectSecurity getRoleDefaultSecurity(Role role) {
		if (role == null) {
			return null;
		}
		// Resolves the role against the version set's default role security versions, using a
		// placeholder version named <Default> for the lookup.
		return securityUtilities.getRoleSecurity(new Version("<Default>"), role, dm.getVersionSet().getDefaultRoleSecurityVersions());
	}
	
	public Object getValueAt(int row, int col) {
		if (row < 0 || row >= getPopulatedRowCount()) {
			return null;
		}
		Role role = dm.getVersionSet().getAllRoles().elementAt(row);
		LocalString source = new LocalString(getApplication(), "None");
		// The source label ends as Role when the current version has its own entry for the role,
		// Default when only the defaults have one, and None otherwise.
		ObjectSecurity sec = securityUtilities.getRoleSecurity(currentVersion, role);
		if (sec == null) {
			// get default
			sec = getRoleDefaultSecurity(role);
			if (sec != null) {
				source = new LocalString(getApplication(), "Default");
			}
		}
		else {
			// get role
			source = new LocalString(getApplication(), "Role");
		}
		
		switch (col) {
			case 0: return role;
			case 1: 
				if (currentVersion == null) {
					return null;
				}
				return source; 
			case 2: 
				if (currentVersion == null) {
					return null;
				}
				return new LocalString(getApplication(), "N/A");
			default:
				if (currentVersion == null) {
					return null;
				}
				if (sec == null) {
					return new LocalId(getApplication(), 0, "None");
				}
				// Context columns map to array slot col-2, so column 4 shows the description of
				// slot 2; with no security found anywhere the cell shows a LocalId of 0 labelled
				// None.
				return securityUtilities.getDescriptionForSecurityLevel(sec.getContextSecLevels()[col-2]);
		}
	}
	
	
	/**
	 * A cell is editable only with a chosen and editable version, an enabled table, a populated
	 * row, a level column from 3 to 5, and a session user whose major role is 1 or lower.
	 */
	public boolean isCellEditable(int row, int col) {
		if (currentVersion == null) {
			return false;
		}
		
		if (!isEnabled()) {
			return false;
		}
		
		if (row < 0 || row >= getPopulatedRowCount()) {
			return false;
		}
		
		if (col == 0 || col == 1 || col == 2) {
			return false;
		}
		if (!versionsSubComponent.isCurrentVersionEditable()) {
			return false;
		}
		// only users with a major role of 1 or lower may edit security
		if (getApplication().getSessionManager().getUser().getMajorRole() > 1) {
			return false;
		}
		return true;
	}
	
	public void setValueAt(Object value, int row, int col) {
		if (row < 0 || row >= getPopulatedRowCount()) {
			return;
		}
		if (col < 2) {
			return;
		}
		// Only a LocalId from the combo box is accepted; its id becomes the level stored in slot
		// col-2.
		if (value == null || !(value instanceof LocalId)) {
			return;
		}
		LocalId id = (LocalId) value;
		
		Role role = dm.getVersionSet().getAllRoles().elementAt(row);
		ObjectSecurity sec = securityUtilities.getRoleSecurity(currentVersion, role);
		if (sec == null) {
			// insert a new one
			int cs[] = new int[10];
			// The new ten-slot entry starts with slots 0 and 2 set to 1 and is added to the
			// current version, so afterwards the row's source reads Role instead of Default or
			// None.
			cs[0]  = 1;
			cs[2]  = 1;
			sec = new ObjectSecurity(role, currentVersion, cs);
			currentVersion.getRoleSecurity().addElement(sec);
			sec.getContextSecLevels()[col - 2] = id.getId();
			fireTableRowsUpdated(row, row);
		}
		sec.getContextSecLevels()[col - 2] = id.getId();
		// Flags the version as changed in the versions table model so the change is picked up
		// there.
		versionsSubComponent.getVersionsTableModel().setDirty(currentVersion);
	}
	
	public boolean canInsertRowAbove(int row) {
		return false;
	}

	public boolean canInsertRowBelow(int row) {
		return false;
	}

	public boolean canDeleteRow(int row) {
		// Reuses the column-3 edit check for the version, permission and row rules, then allows a
		// delete only when the role has its own entry in the current version.
		if (!isCellEditable(row, 3)) {
			return false;
		}
		if (!super.canDeleteRow(row)) {
			return false;
		}
		Role role = dm.getVersionSet().getAllRoles().elementAt(row);
		ObjectSecurity sec = securityUtilities.getRoleSecurity(currentVersion, role);
		if (sec == null) {
			return false;
		}
		return true;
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
		Role role = dm.getVersionSet().getAllRoles().elementAt(row);
		ObjectSecurity sec = securityUtilities.getRoleSecurity(currentVersion, role);
		if (sec == null) {
			return;
		}
		// Removing the entry makes the row fall back to the default role security on the next read
		// rather than emptying it.
		currentVersion.getRoleSecurity().removeElement(sec);
		fireTableDataChanged();
		versionsSubComponent.getVersionsTableModel().setDirty(currentVersion);
	}

	
	public void appendRow(int row) {
	}

	public Object getRowObject(int rowIndex) {
		return null;
	}

	public boolean isColumnSortable(int col) {
		return false;
	}
	
	public void sortColumn(int col) {
	}

}
