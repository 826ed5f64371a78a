/*
 * Lists every application module for one user as table rows, in the order of the data model's
 * module vector, showing its icon, name, licensed flag and active flag. The last column shows
 * whether the user currently has that module's app area and is the only editable one. setUser must
 * be called before that column can show or change anything; until then it reads false and cannot
 * be edited. Ticking or clearing it adds or removes the app area on the User, marks the user
 * updated and marks the owning component dirty.
 */
package com.zalvorio.Client.Modules.SystemAdmin.UsersComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.ComponentState;
import com.zalvorio.Client.Interfaces.UsersDataModel;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.Client.UIComponents.Table.Renderers.BaseTextFieldCellRenderer;
import com.zalvorio.Client.UIComponents.Table.Renderers.CheckBoxCellRenderer;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Data.SystemAdmin.AppModule;

import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class UserAppsTableModel extends BaseTableModel {

	private UsersDataModel dm;

	private ComponentState usersComponent;

	/**
	 * Stays null until setUser is called.
	 */
	private User user;

	public UserAppsTableModel(Application application, UsersDataModel dm, ComponentState usersComponent) {

		super(application);

		this.dm = dm;

		this.usersComponent = usersComponent;
	}

	public void setUser(User user) {

		this.user = user;
	}

	/**
	 * Column 0 holds the module image, and columns 2 to 4 hold Boolean values shown as check
	 * boxes.
	 */
	public Class getColumnClass(int col) {

		if (col == 0)

			return ImageIcon.class;

		else if (col == 2 || col == 3 || col == 4)

			return Boolean.class;

		else
			return super.getColumnClass(col);
	}

	/**
	 * Only column 4 gets a centred check-box editor.
	 */
	public TableCellEditor getColumnEditor(int col) {

		switch (col) {

		case 4:

			JCheckBox cb = new JCheckBox();

			cb.setHorizontalAlignment(SwingConstants.CENTER);

			return new DefaultCellEditor(cb);

		default:
			return null;
		}
	}

	/**
	 * Column 0 gets a null renderer; column 1 uses a text renderer; columns 2 to 4 use check
	 * boxes.
	 */
	public TableCellRenderer getColumnRenderer(int col) {

		if (col == 0)

			return null;

		else if (col == 1){
			
			BaseTextFieldCellRenderer cr = new BaseTextFieldCellRenderer(getApplication());

			return cr;
		}
		else if (col == 4 || col == 3 || col == 2)

			return new CheckBoxCellRenderer(getApplication());

		else
			return super.getColumnRenderer(col);
	}

	public int getColumnCount() {

		return 5;
	}

	public int getPreferredColumnWidth(int columnIndex) {

		switch (columnIndex) {

		case 0:
			return 30;

		case 1:
			return 200;

		case 2:
			return 60;

		case 3:
			return 60;

		case 4:
			return 60;

		default:
			return -1;
		}
	}

	public String getColumnName(int columnIndex) {

		switch (columnIndex) {
		
		case 0:
			return getApplication().getLocalName(" ");

		case 1:
			return getApplication().getLocalName("Module\nDescription");

		case 2:
			return getApplication().getLocalName("Licensed");

		case 3:
			return getApplication().getLocalName("Active");

		case 4:
			return getApplication().getLocalName("Active\nfor User");
		
		default:
			return null;
		}
	}

	/**
	 * No padding rows: the table has exactly one row per module.
	 */
	public int getRowCount() {

		return getPopulatedRowCount();
	}

	public int getPopulatedRowCount() {

		return dm.getAppModules().size();
	}

	public Object getValueAt(int rowIndex, int columnIndex) {

		if (rowIndex >= dm.getAppModules().size() || rowIndex < 0) {

			return null;
		}

		AppModule appModule = (AppModule) dm.getAppModules().elementAt(rowIndex);

		switch (columnIndex) {

		case 0:

			return appModule.getImage();

		case 1:

			return appModule.getDisplayName();

		case 2:

			return new Boolean(appModule.isLicensed());

		case 3:

			return new Boolean(appModule.isAvailable());

		// Shows false when no user is set or the module is unlicensed or inactive, whatever app
		// areas the user holds.
		case 4:

			if (user == null) {

				return Boolean.FALSE;
			}
			if (!appModule.isLicensed() || !appModule.isAvailable()) {

				return Boolean.FALSE;
			}

			AppModule am = (AppModule) getRowObject(rowIndex);
			
			return new Boolean(user.hasAppArea(am.getAppId()));

		default:
			return null;
		}
	}
	
	/**
	 * Only column 4 of a populated row can be edited, and only while the model is enabled and a
	 * user is set.
	 */
	public boolean isCellEditable(int rowIndex, int colIndex) {

		if (!isEnabled())
			return false;

		if (colIndex < 4)
			return false;

		if (rowIndex >= dm.getAppModules().size())
			return false;

		if (user == null)
			return false;

		// Rows whose index is below the user's major role value are locked.
		if (rowIndex < user.getMajorRole())
			return false;
		
		// Reads columns 3 and 2 through getValueAt, so the active and licensed rules match what
		// the table shows.
		if (colIndex == 4 && !((Boolean) getValueAt(rowIndex, 3)).booleanValue()) // May not activate for user unless the module is active.
			return false;

		if (colIndex == 4 && !((Boolean) getValueAt(rowIndex, 2)).booleanValue()) // May not activate for user unless the module is licensed.
			return false;

		AppModule appModule = (AppModule) dm.getAppModules().elementAt(rowIndex);

		if (appModule == null)
			return false;

		// The logged-in user cannot change their own access to the module with app id 1.
		if (user.equals(getApplication().getSessionManager().getUser()) && appModule.getAppId() == 1)
			return false;

		return true;
	}

	/**
	 * Ignores every column but 4, out-of-range rows and an unset user.
	 */
	public void setValueAt(Object value, int rowIndex, int colIndex) {

		if (colIndex != 4)
			return;

		if (rowIndex >= dm.getAppModules().size() || rowIndex < 0) {

			return;
		}

		AppModule appModule = dm.getAppModules().elementAt(rowIndex);
		
		appModule.getAppId();

		if (user == null)
			return;

		// Only Boolean.TRUE adds the app area; any other value removes it.
		if(value.equals(Boolean.TRUE)){

			user.addAppArea(appModule.getAppId(), appModule.getId());
		}
		else{

			user.removeAppArea(appModule.getAppId());
		}

		// Marks the user as changed and the owning component as dirty, so the change is later seen
		// as unsaved.
		user.setIsUpdated(true);

		usersComponent.setDirty(true);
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

		if (rowIndex >= dm.getAppModules().size() || rowIndex < 0) {

			return null;
		}

		AppModule appModule = (AppModule) dm.getAppModules().elementAt(rowIndex);

		return appModule;
	}

	/**
	 * Sorting is turned off, and sortColumn does nothing, so rows keep the module vector's order.
	 */
	public boolean isColumnSortable(int col) {

		return false;
	}

	public void sortColumn(int col) {
	}
}
