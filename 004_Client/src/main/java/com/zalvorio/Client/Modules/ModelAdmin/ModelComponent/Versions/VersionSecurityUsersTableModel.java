/*
 * Backs the user grid of a version's security panel: one row for each user in the version set,
 * showing where each user's security comes from and its level in each context column. setVersion
 * picks the version, and with none set the table is disabled and only user names show. A read
 * tries the user's own entry in the current version, then the user's roles in that version, then
 * the default role security. Edits always write a user-level entry into the current version,
 * creating one on first edit, and mark the version dirty; users may never edit their own row.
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
import com.zalvorio.ClientServer.Data.Session.User;

import javax.swing.DefaultCellEditor;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class VersionSecurityUsersTableModel extends BaseTableModel {

	
	private ModelAdminDataModel dm;
	private Module module;
	private VersionsSubComponent versionsSubComponent;
	/**
	 * Version being shown; null until setVersion supplies one, which blanks every column but the
	 * user and blocks all edits.
	 */
	private Version currentVersion;
	private SecurityUtilities securityUtilities;
	
	public VersionSecurityUsersTableModel(Application application, ModelAdminDataModel dm, Module module, VersionsSubComponent versionsSubComponent) {
		super(application);
		this.dm = dm;
		this.module = module;
		this.versionsSubComponent = versionsSubComponent;
		securityUtilities = new SecurityUtilities(application);
	}
	

	/**
	 * Enables the table only for a non-null version and refreshes every row, since every value
	 * depends on that version.
	 */
	public void setVersion(Version v) {
		this.getBaseTable().setEnabled(v != null);
		currentVersion = v;
		fireTableDataChanged();
	}
	
	public Class getColumnClass(int col) {
		return super.getColumnClass(col);
	}
	
	public TableCellEditor getColumnEditor(int col) {
		switch (col) {
		case 0: // user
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
			return 50;
		}
		return 60;
	}
	
	public String getColumnName(int columnIndex) {
		switch (columnIndex) {
			case 0: return getApplication().getLocalName("User");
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
			// Pads to at least 10 rows: with 4 users it still returns 10, and rows 4 to 9 read as
			// null and are not editable.
			return 10;
		}
		return getPopulatedRowCount();
	}

	public int getPopulatedRowCount() {
		return dm.getVersionSet().getAllUsers().size();
	}
	
	public ObjectSecurity getRoleDefaultSecurityForUser(User user) {
		if (user == null) {
			return null;
		}
		// Combines the version set's default role security versions with its user-to-role
		// assignments, under a placeholder version named <Default>, to find a default for this
		// user.
		return securityUtilities.getRoleSecurityForUser(new Version("<Default>"), user, dm.getVersionSet().getDefaultRoleSecurityVersions(), dm.getVersionSet().getUserRoles());
	}
	
	public Object getValueAt(int row, int col) {
		if (row < 0 || row >= getPopulatedRowCount()) {
			return null;
		}
		User user = dm.getVersionSet().getAllUsers().elementAt(row);
		LocalString source = new LocalString(getApplication(), "None");
		ObjectSecurity sec = securityUtilities.getUserSecurity(currentVersion, user);
		if (sec == null) {
			// The second step reads the user's roles against the current version's role security,
			// passing null when no version is set.
			sec = securityUtilities.getRoleSecurityForUser(currentVersion, user, currentVersion == null ? null: currentVersion.getRoleSecurity(), dm.getVersionSet().getUserRoles());
			if (sec == null) {
				// get default
				sec = getRoleDefaultSecurityForUser(user);
				if (sec != null) {
					source = new LocalString(getApplication(), "Default");
				}
			}
			else {
				// get role
				source = new LocalString(getApplication(), "Role");
			}
		}
		else {
			// get user
			source = new LocalString(getApplication(), "User");
		}
		
		switch (col) {
			case 0: return user;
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
				// Level columns read array slot col-2, so column 5 describes slot 3; with nothing
				// found at any of the three steps the cell shows a LocalId of 0 labelled None.
				return securityUtilities.getDescriptionForSecurityLevel(sec.getContextSecLevels()[col-2]);
		}
	}
	
	
	/**
	 * Editing requires a chosen, editable version, an enabled table, a populated row, a level
	 * column from 3 to 5, a session user of major role 1 or lower, and a row that is not the
	 * session user.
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
		// users cannot edit their own security
		User user = dm.getVersionSet().getAllUsers().elementAt(row);
		// Compared with equals against the session user, so a user whose security comes only from
		// roles or defaults is still blocked on their own row.
		if (user.equals(getApplication().getSessionManager().getUser())) {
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
		// Only a LocalId from the combo box is accepted; its id becomes the level in slot col-2.
		if (value == null || !(value instanceof LocalId)) {
			return;
		}
		LocalId id = (LocalId) value;
		
		User user = dm.getVersionSet().getAllUsers().elementAt(row);
		ObjectSecurity sec = securityUtilities.getUserSecurity(currentVersion, user);
		if (sec == null) {
			// insert a new one
			int cs[] = new int[10];
			// The new user-level entry starts with slots 0 and 2 set to 1 and is added to the
			// current version's user security, so the row's source becomes User even if roles
			// supplied it before.
			cs[0]  = 1;
			cs[2]  = 1;
			sec = new ObjectSecurity(user, currentVersion, cs);
			currentVersion.getUserSecurity().addElement(sec);
			sec.getContextSecLevels()[col - 2] = id.getId();
			fireTableRowsUpdated(row, row);
		}
		sec.getContextSecLevels()[col - 2] = id.getId();
		// Marks the version changed in the versions table model.
		versionsSubComponent.getVersionsTableModel().setDirty(currentVersion);
	}
	
	public boolean canInsertRowAbove(int row) {
		return false;
	}

	public boolean canInsertRowBelow(int row) {
		return false;
	}

	public boolean canDeleteRow(int row) {
		// Uses the column-3 edit check for all permission and row rules, and also rejects rows
		// with no user-level entry in the current version, since role or default security cannot
		// be deleted here.
		if (!isCellEditable(row, 3)) {
			return false;
		}
		if (!super.canDeleteRow(row)) {
			return false;
		}
		User user = dm.getVersionSet().getAllUsers().elementAt(row);
		ObjectSecurity sec = securityUtilities.getUserSecurity(currentVersion, user);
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
		User user = dm.getVersionSet().getAllUsers().elementAt(row);
		ObjectSecurity sec = securityUtilities.getUserSecurity(currentVersion, user);
		if (sec == null) {
			return;
		}
		// Dropping the user entry lets the row fall back to role or default security on the next
		// read.
		currentVersion.getUserSecurity().removeElement(sec);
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
