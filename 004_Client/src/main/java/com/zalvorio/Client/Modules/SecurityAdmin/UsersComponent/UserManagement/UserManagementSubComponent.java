package com.zalvorio.Client.Modules.SecurityAdmin.UsersComponent.UserManagement;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.ComponentState;
import com.zalvorio.Client.Modules.SecurityAdmin.SecurityAdminDataModel;
import com.zalvorio.Client.Modules.SecurityAdmin.SecurityAdminModule;
import com.zalvorio.Client.Modules.SecurityAdmin.SecuritySubComponentBase;
import com.zalvorio.Client.Modules.SystemAdmin.UsersComponent.UserAppsTableModel;
import com.zalvorio.Client.Modules.SystemAdmin.UsersComponent.UsersTableModel;
import com.zalvorio.Client.UIComponents.Dialogs.DuplicateDialog;
import com.zalvorio.Client.UIComponents.Image.LockedIndicator;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.RequestResponse.SystemAdmin.GetUsersResponse;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.util.Date;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.border.TitledBorder;

/**
 * This class refers to the User Management sub-component.
 */
public class UserManagementSubComponent extends SecuritySubComponentBase implements ComponentState {

	/**
	 * Shared with the other security sub-components; user deletes and the users-updated flag are
	 * kept here rather than in this class.
	 */
	private SecurityAdminDataModel dm;

	// user fields
	private BaseTable usersTable;

	// user module fields
	private BaseTable userAppsTable;
	private UserAppsTableModel mtm;
	private JPanel userAppsPanel;

	// state variables
	private boolean isLocked = false;	// true if the component is locked for update
	private String lockedBy = "";		// the name of the user who currently has the component locked
	private LockedIndicator lockedLabel = null;		// the label component used on the status tab

//********************************************************************************
//	UserManagementSubComponent Constructor	
//********************************************************************************

	public UserManagementSubComponent(Application application, SecurityAdminModule module, SecurityAdminDataModel dm) {
		super(application, module);
		this.dm = dm;
		
		initialize();
	}

	// create the graphic components and initialize the listeners
	public void initialize() {
		JPanel usersPanel = new JPanel(new BorderLayout());
		
		// create the users table
		UsersTableModel tm = new UsersTableModel(getApplication(), dm, this);

		// set the component table attributes
		usersTable = new BaseTable(tm);
		usersTable.setColumnInputLimit(0 ,30);
		usersTable.setColumnInputLimit(1, 128);
		usersTable.setRowHeight(20);
		usersTable.setHeaderHeight(40);

		// create an assembly to hold the users table
		BaseTableAssembly usersAssembly = new BaseTableAssembly(getApplication(), usersTable);
		usersPanel.add(usersAssembly, BorderLayout.WEST);
		usersAssembly.setMenuManager(getModule().getMenuManager());
		getModule().setInitialFocusComponent(usersTable);

		// create the user apps table
		userAppsPanel = new JPanel(new BorderLayout());
		
		mtm = new UserAppsTableModel(getApplication(), dm, this);
		userAppsTable = new BaseTable(mtm);
		userAppsTable.setRowHeight(30);
		userAppsTable.setHeaderHeight(40);
		
		userAppsTable.getColumnModel().getColumn(0).setCellRenderer(null);

		// put the user apps table in an assembly
		BaseTableAssembly userAppsAssembly = new BaseTableAssembly(getApplication(), userAppsTable);
		userAppsPanel.add(userAppsAssembly, BorderLayout.WEST);
		userAppsAssembly.getScrollPane().setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		userAppsAssembly.removeToolBar();
		
		// resize
		Dimension fs = getApplication().getFrame().getSize();
		if (fs.height > 700) {
			userAppsAssembly.setMinimumSize(new Dimension(400, 312));
		} else {
			userAppsAssembly.setMinimumSize(new Dimension(400, 222));
		}

		// add splitter
		JSplitPane splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT, usersPanel, userAppsPanel);
		splitter.setResizeWeight(1.0);
		add(splitter, BorderLayout.CENTER);
		
		// set the initial user selected
		usersTable.setSelectedCell(0, 0);
		usersTable.requestFocusInWindow();
	}

	// objected changed notification
	public void rowObjectChanged(Object o) {
		// set menu states
		setMenuStates();

		// refresh the modules table model
		if (userAppsPanel == null || mtm == null) return;
		// A null argument also returns here, because instanceof is false for null, so the null
		// branches at 134 and 146 are reached only with a non-null user.
		if (! (o instanceof User)) return;
		
		// set the new user into the modules table model
		User user = (User) o;
		// Editing stays off while the model switches user; it is turned back on at 148 only for a
		// non-null user and only when this component holds the lock.
		mtm.setEnabled(false);		// disable the table editing while the model refreshes
		mtm.setUser(user);

		// set the module table title
		String title;
		if (user == null) {
			title = getApplication().getLocalName("Modules");
		} else {
			title = getApplication().getLocalName("Modules") + " " + user.getUserName();
		}
		// create the border
		TitledBorder modulesBorder = new TitledBorder(BorderFactory.createLineBorder(Color.lightGray, 1), title);
		modulesBorder.setTitleFont(new Font("SansSerif", Font.PLAIN, 11));
		modulesBorder.setTitleColor(Color.blue);
		userAppsPanel.setBorder(modulesBorder);
		
		// enable table if component is locked
		if (user != null) {
			mtm.fireTableDataChanged();
			mtm.setEnabled(isLocked());
		}
	}

	public void enter() {
		// attempt 'Lock for update' if not already locked.
		if (! isLocked()) {
			// Loading the users also asks the server for the update lock; the response says
			// whether this client got it and, if not, who holds it.
			GetUsersResponse resp = dm.loadUsers();
			setLockedBy(resp.getLockedBy());
			setLocked(resp.isLocked());
		}

		// add the locked status icon
		if (! isLocked()) {
			// The indicator is shown only when the lock was refused, so it names the other holder;
			// exit removes it.
			lockedLabel = new LockedIndicator(getLockedBy(), getApplication());
			getIndicatorPanel().add(lockedLabel);
		}

		// The base enter runs after the lock state is known and before the table models get the
		// lock flag.
		super.enter();

		// set lock flags
		if (usersTable != null) {
			usersTable.getBaseTableModel().resetSort();
			usersTable.getBaseTableModel().setIsLockedForUpdate(isLocked());
			userAppsTable.getBaseTableModel().setIsLockedForUpdate(isLocked());
			usersTable.getBaseTableModel().fireTableDataChanged();

			// A negative row or column means nothing is selected, for example after the reload;
			// selecting cell 0,0 keeps canDuplicateUser from reading a missing row.
			if (usersTable.getSelectedColumn() < 0 || usersTable.getSelectedRow() < 0) {
				usersTable.setSelectedCell(0, 0);
			}
			
			usersTable.requestFocusInWindow();
		}

		// add menu responder for the 'Duplicate User' menu item
		getModule().getMenuManager().addMenuItemResponder(185, this, false);
		setMenuStates();
	}

	/**
	 * Editing is ended before unlocking and before the pending deletes are cleared, so an open
	 * cell edit is committed or dropped while the lock is still held.
	 */
	public void exit() {
		// make sure editing has ended
		if (usersTable != null) usersTable.endEdit();

		// unlock the sub-component
		if (isLocked()) unLock();

		// remove locked label
		if (lockedLabel != null) {
			getIndicatorPanel().remove(lockedLabel);
			lockedLabel = null;
		}

		// clear changes and deletes
		dm.getUserDeletes().clear();
		
		// remove menu responder
		getModule().getMenuManager().removeMenuItemResponder(185);

		super.exit();
	}

	public boolean setMenuStates() {
		boolean state = canDuplicateUser();

		// set the state of the menu item
		getModule().getMenuManager().setMenuItemState(185, state);

		return state;
	}

	// allow 'Duplicate User' if locked, not dirty and a selected user has same or lower user role
	private boolean canDuplicateUser() {

		// Duplicating needs the lock and no unsaved changes, because the duplicate is sent to the
		// server straight away and the model is updated in place.
		if (!isLocked() || isDirty()) {
			return false;
		}
		
		// get the selected user
		User selectedUser = (User) usersTable.getBaseTableModel().getRowObject(usersTable.getSelectedRow());
		if (selectedUser == null) return false;
		
		// can't duplicate a user with a major role lower than the logged in user
		int role = getApplication().getSessionManager().getSession().getUser().getMajorRole();
		// A lower major-role number than the logged-in user's blocks the copy. For example, with a
		// session role of 2, a selected user with role 1 cannot be duplicated, but one with role 2
		// or 3 can.
		if (selectedUser.getMajorRole() < role) return false;

		return true;
	}

	// save changes
	public boolean save() {
		if (! isDirty()) return true;

		// save the user changes
		boolean ret = dm.saveUsersComponent();

		// set dirty status
		if (ret) setIsDirty(false);

		// unlock the sub-component if sub-component is not selected and the save succeeded
		if (ret && ! isSelected()) unLock();

		setMenuStates();
		// This returns the result of saveUsersComponent; on failure the dirty flag also stays set.
		return ret;
	}

	// set the dataModel dirty status when sub-component dirty flag is set
	public void setDirty(boolean state) {
		super.setIsDirty(state);
		if (state) dm.setIsUsersUpdated(true);
		
		// refresh the user modules table (allows checkboxes to show active)
		mtm.fireTableDataChanged();
		setMenuStates();
	}
	
	// return the display name associated with this object
	public String getDisplayName() {
		return getApplication().getLocalName("User Management");
	}

	// return the Id associated with this object
	public String getId() {
		return "User Management";
	}
	
	// return an Image object that the can be displayed next to the name
	public ImageIcon getImageIcon() {
		return getApplication().getImage(UIConstants.USERS_SMALL);
	}

	// we need a real method here if we register for menu callbacks
	public void menuSelected(ActionEvent ae, int menuId) {
		if (menuId == 185) duplicateUser();
	}

	// duplicate a user
	private void duplicateUser() {
		
		if (! canDuplicateUser())
			return;
		
		// get the selected user
		User selectedUser = (User) usersTable.getBaseTableModel().getRowObject(usersTable.getSelectedRow());

		// create list of existing user Ids
		Vector<String> existingUsers = new Vector<String>();
		// The ids of existing users are passed to the dialog, which checks the new id against
		// them. 30 is the id length limit, the same as the column 0 input limit.
		for (User user : dm.getUsers()) {
			existingUsers.add(user.getId());
		}
		
		// display the Duplicate User dialog (note ScrollPane's Viewport is used as the "parent" for positioning the dialog)
		DuplicateDialog dlg = new DuplicateDialog(getApplication().getAppFrame(), getApplication(), usersTable.getAssembly().getScrollPane().getViewport(), getImageIcon(), "User", 
		    	selectedUser.getId(), 30, existingUsers, true);
		dlg.setVisible(true);
		if (dlg.getStatus().getCode() != DuplicateDialog.ST_OK) {
			return;
		}
		
		getApplication().repaintAppPanelNow();
		getApplication().setMessageBarMessage("Duplicating User...");
		getApplication().setCursorWait();
		
		// create the duplicate user
		User newUser = new User(dlg.getDuplicateObjectId(), 
								getApplication().getSessionManager().getPasswordPolicy().getInitialPassword(),
								new Date(),		// password date
						    	true,			// enabled
						    	selectedUser.getMajorRole(),
						    	"", 			// no name
						    	selectedUser.getUserEMail()	// same email
								);
		newUser.getAppAreas().addAll(selectedUser.getAppAreas());
		
		boolean success = dm.duplicateUser(selectedUser, newUser);

		getApplication().setCursorDefault();
		getApplication().setMessageBarReset();

		if (! success)
			return;

		// add the user to the model and keep the selection
		int index = dm.getUsers().indexOf(selectedUser);
		dm.getUsers().add(index+1, newUser);
		int row = usersTable.getSelectedRow();
		int col = usersTable.getSelectedColumn();
		usersTable.getBaseTableModel().fireTableDataChanged();
		usersTable.setSelectedCell(row, col);

		// signal that table sort values have changed
		usersTable.getBaseTableModel().resetSort();

		setMenuStates();
	}

	public void endEditing() {}

	//********************************************************************************
	//	Lock Methods
	//********************************************************************************
	public void setLocked(boolean isLocked) { this.isLocked = isLocked; }
	public void setLockedBy(String lockedBy) { this.lockedBy = lockedBy; }
	public boolean isLocked() { return isLocked; }
	public String getLockedBy() { return lockedBy; }

	// unlock the component
	private void unLock() {
		// The server lock is released before the local flag is cleared.
		dm.unlockUsersComponent();
		setLocked(false);
	}
}
