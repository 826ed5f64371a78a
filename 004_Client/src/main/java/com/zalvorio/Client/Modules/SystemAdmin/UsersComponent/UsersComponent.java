/*
 * Builds and runs the system-admin users screen as a master/detail view: a users table above a
 * table of the selected user's module areas, both backed by the shared SystemAdminDataModel.
 * initialize must run before the tables are used; enter then loads data, passes the lock state to
 * both table models and registers menu item 185, which menuSelected maps to duplicating the
 * selected user. Selection changes in the users table model come back through rowObjectChanged to
 * retarget the detail table, and edits come back through setDirty. exit commits the open edit,
 * releases the lock and unregisters the menu item.
 */
package com.zalvorio.Client.Modules.SystemAdmin.UsersComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.ComponentState;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.Modules.ModuleComponentBase;
import com.zalvorio.Client.Modules.SystemAdmin.SystemAdminDataModel;
import com.zalvorio.Client.UIComponents.Dialogs.DuplicateDialog;
import com.zalvorio.Client.UIComponents.Image.LockedIndicator;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.Session.User;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.util.Date;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.border.TitledBorder;

public class UsersComponent extends ModuleComponentBase implements ComponentState
{
	private SystemAdminDataModel dm;
	private Module module;
	private BaseTable usersTable;
	private BaseTable userAppsTable;
	/**
	 * Lock state and holder name are set from outside through setLocked and setLockedBy; editing,
	 * duplication and the detail table's enabled state all follow isLocked.
	 */
	private boolean isLocked = false;
	private String lockedBy = "";
	/**
	 * Added in enter when the component is unlocked, and removed again in exit.
	 */
	private LockedIndicator lockedLabel = null;
	/**
	 * Detail table model, pointed at a new user on each users-table selection.
	 */
	private UserAppsTableModel mtm;
	private JPanel userAppsPanel;
	
	public UsersComponent(Application application, Module module, SystemAdminDataModel dm, LayoutManager lm)
	{
		super(application, module, lm);
		this.dm = dm;
		this.module = module;
	}
	public void initialize()
	{
		JPanel usersPanel = new JPanel(new BorderLayout());
		UsersTableModel tm = new UsersTableModel(getApplication(), dm, this);
		usersTable = new BaseTable(tm);
		// These input limits match the 30 and 128 character text editors the users model creates
		// for the User ID and full-name columns.
		usersTable.setColumnInputLimit(0, 30);
		usersTable.setColumnInputLimit(1, 128);
		usersTable.setRowHeight(20);
		usersTable.setHeaderHeight(40);
		BaseTableAssembly usersAssembly = new BaseTableAssembly(getApplication(), usersTable);
		usersPanel.add(usersAssembly, BorderLayout.WEST);
		usersAssembly.setMenuManager(module.getMenuManager());
		module.setInitialFocusComponent(usersTable);

		userAppsPanel = new JPanel(new BorderLayout());
		mtm = new UserAppsTableModel(getApplication(), dm, this);
		userAppsTable = new BaseTable(mtm);
		userAppsTable.setRowHeight(30);
		userAppsTable.setHeaderHeight(40);
		// With the renderer cleared, JTable falls back to its default renderer for this column's
		// class.
		userAppsTable.getColumnModel().getColumn(0).setCellRenderer(null);
		BaseTableAssembly userAppsAssembly = new BaseTableAssembly(getApplication(), userAppsTable);
		userAppsPanel.add(userAppsAssembly, BorderLayout.WEST);
		userAppsAssembly.getScrollPane().setVerticalScrollBarPolicy(
			JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		userAppsAssembly.removeToolBar();
		
		Dimension frameSize = getApplication().getFrame().getSize();
		// Frames taller than 700 pixels give the detail table a 312-pixel minimum height;
		// otherwise it gets 222, so both panes still fit.
		if (frameSize.height > 700)
		{
			userAppsAssembly.setMinimumSize(new Dimension(400, 312));
		}
		else
		{
			userAppsAssembly.setMinimumSize(new Dimension(400, 222));
		}
		
		// layout the users and the user details in a master/detail layout
		JSplitPane splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT, usersPanel, 
			userAppsPanel);
		// A weight of 1 gives all extra height from resizing to the users pane on top.
		splitter.setResizeWeight(1);
		add(splitter, BorderLayout.CENTER);
		
		// Grab the focus and set to the first field
        usersTable.setSelectedCell(0, 0);
        usersTable.requestFocusInWindow();		
	}
	public void rowObjectChanged(Object rowObject)
	{
		setMenuStates();
		// Detail updates are skipped before initialize has built the detail panel, and for
		// anything that is not a User; the users model passes null when no user row is selected,
		// which here only refreshes the menu state.
		if (userAppsPanel == null || mtm == null || !(rowObject instanceof User)) return;
		User user = (User) rowObject;
		// The detail table stays disabled while it is switched to the new user and is re-enabled
		// only if this component holds the lock, so an unlocked view is read-only.
		mtm.setEnabled(false);
		mtm.setUser(user);
		String title;
		if (user == null)
		{
			title = getApplication().getLocalName("Modules");
		}
		else
		{
			title = getApplication().getLocalName("Modules") + " " + user.getUserName();
		}
		TitledBorder modulesBorder =
			new TitledBorder(BorderFactory.createLineBorder(Color.lightGray, 1), title);
		modulesBorder.setTitleFont(Application.getStandardFont());
		modulesBorder.setTitleColor(Color.blue);
		userAppsPanel.setBorder(modulesBorder);
		if (user != null)
		{
			mtm.fireTableDataChanged();
			mtm.setEnabled(isLocked());
		}
	}
	public void enter()
	{
		// The load runs only when the lock is not already held, so re-entering a locked component
		// keeps its unsaved data.
		if (!isLocked())
		{
			dm.loadUsersComponent(this);
		}
		// The lock state is read again after the load; if the component is still unlocked, an
		// indicator built from getLockedBy is shown across the top.
		if (!isLocked())
		{
			lockedLabel = new LockedIndicator(getLockedBy(), getApplication());
			add(lockedLabel, BorderLayout.NORTH);
		}
		super.enter();

		if (usersTable != null) 
		{
			// Sorting is reset and both table models get the lock state, so editing and row
			// insertion follow isLocked on every entry.
			usersTable.getBaseTableModel().resetSort();
			usersTable.getBaseTableModel().setIsLockedForUpdate(isLocked());
			userAppsTable.getBaseTableModel().setIsLockedForUpdate(isLocked);
			usersTable.getBaseTableModel().fireTableDataChanged();
			// A missing row or column selection falls back to the first cell, so focus and the
			// duplicate check have a row to work with.
			if (usersTable.getSelectedColumn() < 0 || usersTable.getSelectedRow() < 0)
			{
				usersTable.setSelectedCell(0, 0);
			}
			usersTable.requestFocusInWindow();
		}
		// Menu item 185 is routed to menuSelected while this component is entered; setMenuStates
		// then enables it for the current selection.
		getModule().getMenuManager().addMenuItemResponder(185, this, false);
		setMenuStates();
	}
	public void endEditing()
	{
		usersTable.cancelEdit(); 
	}
	public void exit()
	{
		// Commit the value currently being edited before leaving
		if (usersTable != null) usersTable.endEdit();
		if (isLocked()) unLock();
		if (lockedLabel != null)
		{
			remove(lockedLabel);
			lockedLabel = null;
		}
		getModule().getMenuManager().removeMenuItemResponder(185);
		super.exit();
	}
	/**
	 *Update the state of the duplicate menu item
	 */
	public boolean setMenuStates()
	{
		boolean state = canDuplicateUser();
		getModule().getMenuManager().setMenuItemState(185, state);
		return state;
	}
	/**
	 *Determine if we can duplicate a user
	 */
	private boolean canDuplicateUser()
	{
		// disable duplicate if dirty
		if (!isLocked() || isDirty()) return false;
		// After the lock and dirty checks, the selected row must hold a real user, because the
		// padding rows below the data return null. The selected user's major role number must also
		// not be below the session user's, so a role-2 session user cannot duplicate a role-1
		// user.
		User selectedUser = (User) usersTable.getBaseTableModel().getRowObject(
			usersTable.getSelectedRow());
		if (selectedUser == null) return false;
        if (selectedUser.getMajorRole() < getApplication().getSessionManager().getSession().getUser().getMajorRole()) return false;
		return true;
	}
	/**
	 * Get user friendly name for display
	 * @return String user friendly name
	 */
	public String getDisplayName()
	{
		return getApplication().getLocalName("Users");
	}
	/**
	 * Returns the components ID.
	 * @return String ID
	 */
	public String getId()
	{
		return "Users";
	}
	public ImageIcon getImageIcon()
	{
		return getApplication().getImage(UIConstants.SYSADMIN_USERS);		
	}
	/**
	 * Menu item selected. An event has occurred. Execute the menu action.
	 *@param e Input ActionEvent object
	 *@param actionId Input menu item ID
	 */
	public void menuSelected(ActionEvent e, int actionId)
	{
		if (actionId == 185)
		{
			duplicateUser();
		}
	}	
	/**
	 * Duplicate user
	 */
	private void duplicateUser()
	{
		// The check is repeated here because menuSelected calls this without consulting the menu
		// item's state.
		if (!canDuplicateUser()) return;
		User selectedUser = (User) usersTable.getBaseTableModel().getRowObject(
			usersTable.getSelectedRow());
		// Existing user ids go to the dialog with the same 30-character limit as the User ID
		// column; any status other than ST_OK leaves the data unchanged.
		Vector existingUsers = new Vector();
		for (User user : dm.getUsers())
		{
			existingUsers.add(user.getId());
		}
		DuplicateDialog dlg = new DuplicateDialog(getApplication().getAppFrame(), 
			getApplication(), usersTable.getAssembly().getScrollPane().getViewport(), 
			getApplication().getImageManager().getImage(UIConstants.USERS_SMALL), 
			"User", selectedUser.getId(), 30, existingUsers, true);
		dlg.setVisible(true);
		if (dlg.getStatus().getCode() != DuplicateDialog.ST_OK) return;
		getApplication().repaintAppPanelNow();
		getApplication().setMessageBarMessage("Duplicating User...");
		getApplication().setCursorWait();
		// The copy gets the policy's initial password, the current date, active status, and the
		// source's role and email; its module areas are copied from the source below.
		User newUser = new User(dlg.getDuplicateObjectId(),
			getApplication().getSessionManager().getPasswordPolicy().getInitialPassword(),
			new Date(), true, selectedUser.getMajorRole(), "", selectedUser.getUserEMail());
		newUser.getAppAreas().addAll(selectedUser.getAppAreas());
		boolean success = dm.duplicateUser(selectedUser, newUser);
		getApplication().setCursorDefault();
		getApplication().setMessageBarReset();
		setMenuStates();
		if (!success) return;
		// On success the copy is placed directly after the source, and the selection moves one row
		// down onto it in the same column.
		int index = dm.getUsers().indexOf(selectedUser);
		dm.getUsers().add(index + 1, newUser);
		int row = usersTable.getSelectedRow();
		int col = usersTable.getSelectedColumn();
		usersTable.getBaseTableModel().fireTableDataChanged();
		usersTable.setSelectedCell(row + 1, col);
		usersTable.getBaseTableModel().resetSort();
	}
	/**
	 * Save
	 *@return boolean true if saved or nothing to save, false if the save failed
	 */
	public boolean save()
	{
		// Nothing to save counts as success.
		if (!isDirty()) return true;
		boolean ret = dm.saveUsersComponent();
		if (ret) setIsDirty(false);
		// If this component is no longer selected the lock is released after a successful save.
		if (ret && !isSelected()) unLock();
		setMenuStates();
		// The save result is passed on to the caller.
		return ret;
	}	
	/**
	* Set dirty state
	*@param state true if a change has been made, false if no changes
	*/
	public void setDirty(boolean state)
	{
		// Only a true state flags the users as updated in the data model; clearing dirtiness
		// leaves that flag alone. The detail table is refreshed either way, and the duplicate item
		// follows the new state because it is disabled while dirty.
		super.setIsDirty(state);
		if (state) dm.setIsUsersUpdated(true);
		mtm.fireTableDataChanged();
		setMenuStates();
	}
	public void setLockedBy(String lockedBy)
	{
		this.lockedBy = lockedBy;
	}
	public void setLocked(boolean isLocked)
	{
		this.isLocked = isLocked;
	}	
	public String getLockedBy()
	{
		return lockedBy;
	}
	public boolean isLocked()
	{
		return isLocked;
	}
	private void unLock()
	{
		dm.unlockUsersComponent();
		setLocked(false);
	}
}
