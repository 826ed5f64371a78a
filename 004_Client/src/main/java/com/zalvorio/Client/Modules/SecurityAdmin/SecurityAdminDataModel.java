/*
 * Keeps the client-side copy of the security administration data: app modules, users, roles, and
 * the links from users and roles to objects and element items. It moves this data to and from the
 * server through transaction helpers over the application's main pipe. Each data set follows the
 * same cycle. A load method fetches it while the message bar and wait cursor are shown. Its
 * updated flag must be raised through its setter. A save method then sends the set with its
 * pending deletes only when that flag is set. On a successful save the deletes are cleared and the
 * flag is reset; on failure both are kept, so a later save resends them.
 */
package com.zalvorio.Client.Modules.SecurityAdmin;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.UsersDataModel;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.Transactions.ClientToServerPipe;
import com.zalvorio.Client.Transactions.CoreTransactions.LocksTransactions;
import com.zalvorio.Client.Transactions.CoreTransactions.SecurityAdminTransactions;
import com.zalvorio.Client.Transactions.CoreTransactions.SystemAdminTransactions;
import com.zalvorio.ClientServer.Data.Locking.UsersComponentLock;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.SecurityAdmin.Role;
import com.zalvorio.ClientServer.Data.SecurityAdmin.RoleElementItemSet;
import com.zalvorio.ClientServer.Data.SecurityAdmin.RoleObjectSet;
import com.zalvorio.ClientServer.Data.SecurityAdmin.UserElementItemSet;
import com.zalvorio.ClientServer.Data.SecurityAdmin.UserObjectSet;
import com.zalvorio.ClientServer.Data.SecurityAdmin.UserRoleSet;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Data.SystemAdmin.AppModule;
import com.zalvorio.ClientServer.Interfaces.SecurityEntity;
import com.zalvorio.ClientServer.RequestResponse.SystemAdmin.GetUsersResponse;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

public class SecurityAdminDataModel implements UsersDataModel {

	/**
	 * Application context, used for the main pipe, the message bar and the wait cursor during each
	 * load.
	 */
	private Application application;
	private ClientToServerPipe pipe;
	/**
	 * Transaction helpers, each built once in the constructor: sct serves roles and the user and
	 * role security sets, sat serves modules and users, and ltn releases locks.
	 */
	private SecurityAdminTransactions sct;
	private SystemAdminTransactions sat;
	private LocksTransactions ltn;
	
	/**
	 * Cache for getAppModules; an empty vector means it has not been loaded yet.
	 */
	private Vector<AppModule> appModules = new Vector<AppModule>();
	
	/**
	 * Users queued for deletion. They are sent together with users on save and cleared only after
	 * the server accepts the update.
	 */
	private Vector<User> userDeletes = new Vector<User>();
	private Vector<User> users = new Vector<User>();
	/**
	 * Must be set through setIsUsersUpdated for saveUsersComponent to send anything; it is reset
	 * after a successful save.
	 */
	private boolean isUsersUpdated = false;
	/**
	 * Named-user limit from the last loadUsers response; it stays 0 until loadUsers runs.
	 */
	private int maxNamedUsers = 0;
	
	private Vector<Role> roleDeletes = new Vector<Role>();
	private Vector<Role> roles = new Vector<Role>();
	private boolean isRolesUpdated = false;
	
	/**
	 * The sets below start empty and are replaced on each load; a null result from the server call
	 * becomes a new empty set rather than null.
	 */
	private UserRoleSet userRoleSet = new UserRoleSet();
	private boolean isUserRolesUpdated = false;
	
	private RoleObjectSet roleObjectSet = new RoleObjectSet();
	private boolean isRoleObjectsUpdated = false;
	
	private UserObjectSet userObjectSet = new UserObjectSet();
	private boolean isUserObjectsUpdated = false;
	
	private RoleElementItemSet roleElementItemSet = new RoleElementItemSet();
	private boolean isRoleElementItemsUpdated = false;
	
	private UserElementItemSet userElementItemSet = new UserElementItemSet();
	private boolean isUserElementItemsUpdated = false;
	
	public SecurityAdminDataModel(Application app) {
		application = app;
		pipe = application.getMainPipe();
		sct = new SecurityAdminTransactions(application);
		sat = new SystemAdminTransactions(application);
		ltn = new LocksTransactions(application);
	}
	
	/**
	 * Lazy loader: the first call with an empty cache fetches from the server, and later calls
	 * return the same vector.
	 */
	public Vector<AppModule> getAppModules() {
		if (appModules.size() > 0) 
			return appModules;
		loadModulesComponent();
		return appModules;
	}
	
	/**
	 * Builds one AppModule per fixed module id from the local module manager, then overlays
	 * availability and licensing from the server's list.
	 */
	public void loadModulesComponent() {
		
		application.setMessageBarMessage("Loading Modules Component data...");
	    application.setCursorWait();
		
		// The server list is fetched first and then a new vector is filled, so a vector returned
		// earlier by getAppModules is not updated by this reload.
		Vector<AppModule> appModsFromDB = sat.getAvailableAppModules(pipe);
		appModules = new Vector<AppModule>();
		
		// populate the available modules
		Vector modIds = new Vector();
		// The order of these ids becomes the order of entries in appModules.
		modIds.addElement("SystemAdmin");
		modIds.addElement("SecurityAdmin");
		modIds.addElement("ModelAdmin");
		modIds.addElement("Scheduler");
		modIds.addElement("ProcessMonitor");
		modIds.addElement("Reporting");
		modIds.addElement("Operating");
		modIds.addElement("Salary");
		modIds.addElement("Capital");
		modIds.addElement("Request");
		
		Enumeration en = modIds.elements();
		while (en.hasMoreElements()) {
			String modId = en.nextElement().toString();
			Module mod = application.getModuleManager().getModule(modId);
			// Id, image and display name come from the local module; the server list only supplies
			// the availability and licensing flags.
			AppModule appMod = new AppModule(mod.getAppId(), mod.getId(), true);
			appMod.setImage(mod.getImageIconLarge());
			appModules.addElement(appMod);
			appMod.setIsUpdated(false);           		
			appMod.setDisplayName(mod.getDisplayName());
			
			// now check if there is an equivalent module in the database and take over its availability and licensing
			int i = appModsFromDB.indexOf(appMod);
			// A module the server does not list keeps the values set when it was constructed.
			if (i < 0) continue;
			
			AppModule appModDB = appModsFromDB.elementAt(i);
			appMod.setIsAvailable(appModDB.isAvailable());
			appMod.setIsLicensed(appModDB.isLicensed());
			// Unlicensed forces unavailable: a server row with available true and licensed false
			// ends here as available false.
			if (!appMod.isLicensed()) appMod.setIsAvailable(false);
		}
		
		application.setMessageBarReset();
	    application.setCursorDefault();
	}
	
	public Vector<User> getUsers() {
		return users;
	}
	
	public Vector getUserDeletes() {
		return userDeletes;
	}

	public void setIsUsersUpdated(boolean state) {
		isUsersUpdated = state;
	}
	
	/**
	 * Replaces users with the server list sorted by the natural order of User, records the
	 * named-user limit, and returns the whole response for the caller.
	 */
	public GetUsersResponse loadUsers() {
		
		application.setMessageBarMessage("Loading Users data...");
	    application.setCursorWait();
	    
	    GetUsersResponse resp = sat.getUsers(pipe, true, true);
	    
		Vector v = resp.getUsers();
		// A null list keeps the previous users vector, which the next line then re-sorts in place.
		if (v != null) users = v;
		
		Collections.sort(users);	

		maxNamedUsers = resp.getMaxNamedUsers();
		
		application.setMessageBarReset();
	    application.setCursorDefault();
	    
	    return resp;
	}
	
	public int getMaxNamedUsers() {
		return maxNamedUsers;
	}
	
	/**
	 * Sends userDeletes and users in one call, and only when the updated flag is set; an unchanged
	 * component counts as saved and returns true.
	 */
	public boolean saveUsersComponent() {
		
		// send the updated users data to the server
		
		if (!isUsersUpdated) return true;
		
		boolean ret = sat.updateUsers(pipe, application, userDeletes, users);
		
		// On failure the deletes and the flag stay as they are, so the next save sends them again.
		if (ret) {
			userDeletes.clear();
			setIsUsersUpdated(false);						
		}
		return ret;
	}
	
	/**
	 * Releases the users component lock on the server.
	 */
	public void unlockUsersComponent() {
		ltn.releaseLock(pipe, new UsersComponentLock());
	}

	public Vector<Role> getRoles() {
		return roles;
	}
	
	public Vector<Role> getRoleDeletes() {
		return roleDeletes;
	}
	
	public void setIsRolesUpdated(boolean state) {
		isRolesUpdated = state;
	}

	public void loadRoles() {
		
		application.setMessageBarMessage("Loading Roles data...");
	    application.setCursorWait();
	    
		Vector<Role> v = sct.getRoles(pipe);
		// A null result keeps the roles that were loaded before.
		if (v != null)
			roles = v;
		
		application.setMessageBarReset();
	    application.setCursorDefault();
	}
	
	public boolean saveRolesComponent() {
		
		// send the updated roles data to the server		
		
		if (!isRolesUpdated) return true;
		
		// The argument order differs from updateUsers: roles come before roleDeletes here.
		boolean ret = sct.updateRoles(pipe, application, roles, roleDeletes);
		
		if (ret) {
			roleDeletes.clear();
			setIsRolesUpdated(false);						
		}
		return ret;
	}
	
	boolean save() {
		return true;
	}

	public UserRoleSet getUserRoleSet() {
		return userRoleSet;
	}
	
	public void loadUserRoles() {
		
		application.setMessageBarMessage("Loading User Roles data...");
	    application.setCursorWait();
	    
	    // Unlike the other set loaders, this one writes into a local first, so the field never
	    // holds null.
	    UserRoleSet urs = sct.getUserRoles(pipe);
	    if (urs != null) 
	    	userRoleSet = urs;
	    else
	    	userRoleSet = new UserRoleSet();
		
		application.setMessageBarReset();
	    application.setCursorDefault();
	}

	public boolean isUserRolesUpdated() {
		return isUserRolesUpdated;
	}

	public void setIsUserRolesUpdated(boolean isUserRolesUpdated) {
		this.isUserRolesUpdated = isUserRolesUpdated;
	}
	
	/**
	 * Sends the user-role links and their pending deletes, both held inside userRoleSet. After
	 * success the same set object is kept and only its delete list is emptied.
	 */
	public boolean saveUserRolesComponent() {
		
		// send the updated user roles data to the server

		if (!isUserRolesUpdated()) return true;
		
		
		boolean ret = sct.updateUserRoles(
				pipe, 
				application, 
				userRoleSet.getUserRoles(), 
				userRoleSet.getUserRoleDeletes());
		
		if (ret) {
			setIsUserRolesUpdated(false);
			userRoleSet.getUserRoleDeletes().clear();
		}
		
		// Returns what the server reported.
		return ret;
	}
	
	public RoleObjectSet getRoleObjectSet() {
		return roleObjectSet;
	}

	public void setRoleObjectSet(RoleObjectSet roleObjectSet) {
		this.roleObjectSet = roleObjectSet;
	}

	public boolean isRoleObjectsUpdated() {
		return isRoleObjectsUpdated;
	}

	public void setRoleObjectsUpdated(boolean isRoleObjectsUpdated) {
		this.isRoleObjectsUpdated = isRoleObjectsUpdated;
	}

	public void loadRoleObjects() {
		
		application.setMessageBarMessage("Loading Role Objects data...");
	    application.setCursorWait();
	    
	    roleObjectSet = sct.getRoleObjectSet(pipe);
	    if (roleObjectSet == null) roleObjectSet = new RoleObjectSet();
	    
		application.setMessageBarReset();
	    application.setCursorDefault();
	}
	
	public boolean saveRoleObjectsComponent() {
		
		// send the updated role objects data to the server

		if (!isRoleObjectsUpdated()) return true;
		
		
		// Both lists belong to roleObjectSet, so replacing the set through setRoleObjectSet
		// changes what is sent here.
		boolean ret = sct.updateRoleObjects(
				pipe, 
				application, 
				roleObjectSet.getSecuredObjects(), 
				roleObjectSet.getRoleObjectDeletes());
		
		if (ret) {
			setRoleObjectsUpdated(false);
			roleObjectSet.getRoleObjectDeletes().clear();
		}
		
		// Returns what the server reported; a failure also keeps the flag and deletes.
		return ret;
	}

	public UserObjectSet getUserObjectSet() {
		return userObjectSet;
	}

	public void setUserObjectSet(UserObjectSet userObjectSet) {
		this.userObjectSet = userObjectSet;
	}

	public boolean isUserObjectsUpdated() {
		return isUserObjectsUpdated;
	}

	public void setUserObjectsUpdated(boolean isUserObjectsUpdated) {
		this.isUserObjectsUpdated = isUserObjectsUpdated;
	}

	public void loadUserObjects() {
		
		application.setMessageBarMessage("Loading User Objects data...");
	    application.setCursorWait();
	    
	    userObjectSet = sct.getUserObjectSet(pipe);
	    if (userObjectSet == null) userObjectSet = new UserObjectSet();
	    
		application.setMessageBarReset();
	    application.setCursorDefault();
	}
	
	/**
	 * Same cycle as the role objects save, using the user object set and its delete list.
	 */
	public boolean saveUserObjectsComponent() {
		
		// send the updated user objects data to the server

		if (!isUserObjectsUpdated()) return true;
		
		
		boolean ret = sct.updateUserObjects(
				pipe, 
				application, 
				userObjectSet.getSecuredObjects(), 
				userObjectSet.getUserObjectDeletes());
		
		if (ret) {
			setUserObjectsUpdated(false);
			userObjectSet.getUserObjectDeletes().clear();
		}
		
		// Returns what the server reported.
		return ret;
	}

	public RoleElementItemSet getRoleElementItemSet() {
		return roleElementItemSet;
	}

	public boolean isRoleElementItemsUpdated() {
		return isRoleElementItemsUpdated;
	}

	public void setRoleElementItemsUpdated(boolean isRoleElementItemsUpdated) {
		this.isRoleElementItemsUpdated = isRoleElementItemsUpdated;
	}

	public void loadRoleElementItems() {

		application.setMessageBarMessage("Loading Role Element Items data...");
	    application.setCursorWait();
	    
	    roleElementItemSet = sct.getRoleElementItemSet(pipe);
	    if (roleElementItemSet == null) roleElementItemSet = new RoleElementItemSet();
	    
		application.setMessageBarReset();
	    application.setCursorDefault();
	}
	
	public boolean saveRoleElementItemsComponent() {
		
		// send the updated role element items data to the server

		if (!isRoleElementItemsUpdated()) return true;
		
		
		// The final false selects the role variant of the shared element-item update;
		// saveUserElementItemsComponent passes true.
		boolean ret = sct.updateUserOrRoleElementItems(
				pipe, 
				application, 
				roleElementItemSet.getElements(), 
				roleElementItemSet.getRoleElementItemDeletes(),
				false);
		
		if (ret) {
			setRoleElementItemsUpdated(false);
			roleElementItemSet.getRoleElementItemDeletes().clear();
		}
		
		// Returns what the server reported.
		return ret;
	}
	
	/**
	 * A null element returns at once without touching the message bar; the call's result is
	 * neither stored nor returned here.
	 */
	public void loadElementItems(Element element) {
		
		if (element == null) return;

		application.setMessageBarMessage("Loading Element Items data...");
	    application.setCursorWait();
	    
	    sct.getElementItems(pipe, element, false);
	    
		application.setMessageBarReset();
	    application.setCursorDefault();
		
	}
	
	/**
	 * Same pattern as loadElementItems; forUser is passed through unchanged.
	 */
	public void loadElementItemSecurity(ElementItem elementItem, boolean forUser) {
		
		if (elementItem == null) return;
		
		application.setMessageBarMessage("Loading Element Item Security data...");
	    application.setCursorWait();
	    
	    sct.getElementItemSecurity(pipe, elementItem, forUser);
	    
		application.setMessageBarReset();
	    application.setCursorDefault();
	}

	/**
	 * Returns early if either argument is null.
	 */
	public void loadElementItemSecurityByUserOrRole(SecurityEntity se, Element element) {
		
		if (se == null || element == null) return;
		
		application.setMessageBarMessage("Loading Element Security data...");
	    application.setCursorWait();
	    
	    sct.getElementItemSecurityByUserOrRole(pipe, se, element);
	    
		application.setMessageBarReset();
	    application.setCursorDefault();
	}
	
	/**
	 * Returns early on a null element; forUser is passed through unchanged.
	 */
	public void loadElementItemSecurityByElement(Element element, boolean forUser) {
		
		if (element == null) return;
		
		application.setMessageBarMessage("Loading Element Security data...");
	    application.setCursorWait();
	    
	    sct.getElementItemSecurityByElement(pipe, element, forUser);
	    
		application.setMessageBarReset();
	    application.setCursorDefault();
	}

	public UserElementItemSet getUserElementItemSet() {
		return userElementItemSet;
	}

	public boolean isUserElementItemsUpdated() {
		return isUserElementItemsUpdated;
	}

	public void setUserElementItemsUpdated(boolean isUserElementItemsUpdated) {
		this.isUserElementItemsUpdated = isUserElementItemsUpdated;
	}

	public void loadUserElementItems() {
		
		application.setMessageBarMessage("Loading User Element Items data...");
	    application.setCursorWait();
	    
	    userElementItemSet = sct.getUserElementItemSet(pipe);
	    if (userElementItemSet == null) userElementItemSet = new UserElementItemSet();
	    
		application.setMessageBarReset();
	    application.setCursorDefault();
	}
	
	/**
	 * User variant of the element-item save, sending true as the final flag.
	 */
	public boolean saveUserElementItemsComponent() {

		if (!isUserElementItemsUpdated()) return true;
		
		boolean ret = sct.updateUserOrRoleElementItems(
				pipe, 
				application, 
				userElementItemSet.getElements(), 
				userElementItemSet.getUserElementItemDeletes(),
				true);
		
		if (ret) {
			setUserElementItemsUpdated(false);
			userElementItemSet.getUserElementItemDeletes().clear();
		}
		
		// Returns what the server reported.
		return ret;
	}

	/**
	 * Delegates the copy to the server; the users vector here is neither passed nor updated.
	 */
	public boolean duplicateUser(User existingUser, User newUser) {
		
		return sat.duplicateUser(pipe, existingUser, newUser);
	}

	/**
	 * Delegates the copy to the server; the roles vector here is neither passed nor updated.
	 */
	public boolean duplicateRole(Role selectedRole, Role newRole) {
		
		return sct.duplicateRole(pipe, selectedRole, newRole);
	}
}
