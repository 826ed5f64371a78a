/*
 * Loads and saves users, roles, user-role pairs and security levels for objects and element items
 * by running named statements on a DBConnection and turning each result row into User, Role,
 * UserRole or ObjectSecurity values. Each security row carries ten integer levels, read from
 * consecutive fields into an int[10] handed to the new ObjectSecurity. Resolving one user's rights
 * tries the user's own grant, then a grant through one of the user's roles, then the role default
 * or element-level fallback, and returns the first found. Methods returning lists for the
 * binarySearch resolvers sort those lists first. Update methods delete rows before inserting the
 * changed ones, and validation and getUser read the application's in-memory user list instead of
 * the database.
 */
package com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents;

import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.ElementSet;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.SecurityAdmin.Role;
import com.zalvorio.ClientServer.Data.SecurityAdmin.RoleElementItemSet;
import com.zalvorio.ClientServer.Data.SecurityAdmin.RoleObjectSet;
import com.zalvorio.ClientServer.Data.SecurityAdmin.UserElementItemSet;
import com.zalvorio.ClientServer.Data.SecurityAdmin.UserObjectSet;
import com.zalvorio.ClientServer.Data.SecurityAdmin.UserRole;
import com.zalvorio.ClientServer.Data.SecurityAdmin.UserRoleSet;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Interfaces.Secureable;
import com.zalvorio.ClientServer.Interfaces.SecurityEntity;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.ClientServer.Utilities.PwdEncryption.PasswordUtil;
import com.zalvorio.ClientServer.Utilities.SecurityUtilities;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBResultSet;
import com.zalvorio.Server.Database.DBResults;
import com.zalvorio.Server.Database.DBRow;
import com.zalvorio.Server.Database.DBStatement;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.Elements.ModelElementMethods;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Vector;
import java.util.List;

/**
 * Has only static methods and no fields; every method works on the DBConnection passed in and
 * opens no connection of its own.
 */
public class SecurityMethods {

	// Returns all users from the database
	public static Vector<User> getUsers(Application application,
			DBConnection connection, boolean includePassword) throws Exception {

		// With includePassword set, the freshly built list is returned as is, with passwords
		// already decrypted; otherwise each entry is replaced by its User.clone(), and what that
		// copy keeps is decided by User.clone.
		if (includePassword) {
			return getUsers(application, connection);
		}

		Vector<User> users = getUsers(application, connection);
		Vector<User> clonedUsers = new Vector<User>();
		for (User user : users) {
			clonedUsers.add(user.clone());
		}
		return clonedUsers;

	}

	/**
	 * Runs two statements in order: the first builds one User per row, the second attaches
	 * application areas to those users. If the first returns no result set the list is empty; if
	 * the second returns none the users come back without application areas.
	 */
	private static Vector<User> getUsers(Application application,
			DBConnection connection) throws Exception {
		Vector<User> users = new Vector<User>();

		DBStatement stmt = connection.createStatement(0,
				"SECURITY_USER_GETALL");
		DBResults rslts = stmt.execute();

		if (rslts.getNoResultSets() <= 0) {
			return users;
		}

		DBResultSet rs = rslts.getResultSet(0);
		while (rs.hasMoreRows()) {
			DBRow row = rs.getNextRow();
			// Field 1 holds the stored password, either as plain text or with a "(e)" prefix.
			String encryptedPassword = row.getField(1).getSData();
			String plainPassword = encryptedPassword;
			// Only values with the three-character "(e)" prefix are decrypted, after the prefix is
			// stripped by substring(3); any other value is used as stored.
			if (encryptedPassword.startsWith("(e)")) //$NON-NLS-1$
			{
				plainPassword = PasswordUtil.decrypt(encryptedPassword
						.substring(3), "ENCRYPTION_KEY_PLACEHOLDER");

			}
			// A null from decrypt becomes the empty string, so every User is built with a non-null
			// password.
			if (plainPassword == null) {
				plainPassword = ""; //$NON-NLS-1$
			}
			// Fields 0 to 6 map to the constructor in order; field 3 is a Y/N string turned into a
			// boolean by CommonUtilities.YNToBoolean, field 2 is read as a date and field 4 as an
			// int.
			User user = new User(row.getField(0).getSData(), plainPassword, row
					.getField(2).getDData(), CommonUtilities.YNToBoolean(row
					.getField(3).getSData()), row.getField(4).getIData(), row
					.getField(5).getSData(), row.getField(6).getSData());
			users.addElement(user);
		}

		stmt = connection.createStatement(0, "SYSTEM_USERS_AVAILABLE_APPS");
		rslts = stmt.execute();

		if (rslts.getNoResultSets() <= 0) {
			return users;
		}

		rs = rslts.getResultSet(0);
		while (rs.hasMoreRows()) {
			DBRow row = rs.getNextRow();
			// A probe User with only the name is built just to locate the loaded user through
			// indexOf, so the match depends on User.equals; rows naming a user absent from the
			// first list are skipped.
			User user = new User(row.getField(0).getSData(), ""); //$NON-NLS-1$
			int i = users.indexOf(user);
			if (i < 0) {
				continue;
			}
			user = (User) users.elementAt(i);

			int appId = row.getField(1).getIData();
			// Areas whose application id is not licensed in the application's parameters are
			// dropped, so a user only ever gets areas of licensed modules.
			if (!application.getParameters().getLicense().isModuleLicensed(appId)) {
				continue;
			}
			// Field 1 is the application id and field 2 the area text; a user with several rows
			// gets several areas added to the same instance.
			user.addAppArea(appId, row.getField(2).getSData());

		}
		return users;
	}

	/**
	 * Validates against the application's cached user list, not the database. An unknown user or a
	 * failed check returns the new probe, which carries the supplied id and password and is marked
	 * not validated; success returns the cached instance itself.
	 */
	public static User validateUser(Application application,
			DBConnection connection, String userId, String password,
			int[] appAreas, Session session) {


		// The probe starts unvalidated so every early return reports failure.
		User user = new User(userId, password);
		user.setIsValidated(false);
		int i = application.getUserList().indexOf(user);
		if (i < 0) {
			return user;
		}
		User luser = application.getUserList().elementAt(i);

		// The cached user decides whether the supplied password, session and application areas are
		// accepted.
		if (!luser.validate(user, session, appAreas)) {
			return user;
		}

		// The flag is set on the shared cached User, so anyone reading application.getUserList()
		// later sees it as validated.
		luser.setIsValidated(true);

		return luser;
	}
	
	/**
	 * Returns the cached instance that equals the given user, or null when no entry matches; no
	 * statement is run.
	 */
	public static User getUser(Application application, DBConnection connection, User user) throws Exception {
		int i = application.getUserList().indexOf(user);
		if (i<0) return null;
		return application.getUserList().elementAt(i);
		
	}
	
	/**
	 * Pass 0 removes user grants and pass 1 removes role grants for the object, both keyed by
	 * object type and object id.
	 */
	public static void deleteObjectSecurity(Application application, DBConnection connection,
			Secureable secureable) throws Exception {

		for (int i = 0; i <= 1; i++) {
			String sid = "SECURITY_DELETE_USER_OBJECT"; //$NON-NLS-1$
			if (i == 1) {
				sid = "SECURITY_DELETE_ROLE_OBJECT"; //$NON-NLS-1$
			}

			DBStatement stmt = connection.createStatement(0, sid);
			stmt.addParameter(secureable.getObjectType());
			stmt.addParameter(secureable.getObjectId());
			stmt.execute();

		}

	}
	
	/**
	 * Removes the given user's grant on one object, keyed by user name, object type and object id.
	 */
	public static void deleteObjectSecurityUser(Application application, DBConnection connection, Secureable secureable, User user) throws Exception {

		String sid;

		for (int i = 0; i <= 1; i++) {
			sid = "SECURITY_DELETE_USER_OBJECT_US"; //$NON-NLS-1$
			

			DBStatement stmt = connection.createStatement(0, sid);
			stmt.addParameter(user.getUserName());
			stmt.addParameter(secureable.getObjectType());
			stmt.addParameter(secureable.getObjectId());
			stmt.execute();

		}

	}
	
	/**
	 * Queries three tiers in order and returns as soon as one yields a row, so the user's own
	 * grant beats a role grant, which beats the role default for the type.
	 */
	public static ObjectSecurity getObjectSecurityForUser(Application application,
														  DBConnection connection, 
														  User user, 
														  Secureable secureable) throws Exception 
	{ 

		String sid; int t;

		// The ten levels are written into this array after os is built, so os starts out with all
		// levels zero.
		int[] sc = new int[10];
		ObjectSecurity os = new ObjectSecurity(user, secureable, sc);
		os.setValid(false);
		DBResults results;
		DBRow row;

		// loop through digging for the highest order of securities available
		for (t = 0; t <= 2; t++)
		{

			// t is 0 for the user's own grant on this object, 1 for a grant on this object through
			// the user's roles, and 2 for the role default for the object type.
			sid = "";
			if (t == 0) {
				sid = "SECURITY_GET_USER_OBJECT"; //$NON-NLS-1$
			}
			else if (t == 1) {
				sid = "SECURITY_GET_USER_ROLE_OBJECT"; //$NON-NLS-1$
			}
			else if (t == 2) {
				sid = "SECURITY_GET_USER_ROLE_DEF_OBJ"; //$NON-NLS-1$
			}

			DBStatement stmt = connection.createStatement(0, sid);
			stmt.addParameter(user.getUserName());
			stmt.addParameter(secureable.getObjectType());
			// The default tier is keyed only by user name and object type, so the object id is
			// passed just for t 0 and 1.
			if (t<2) {
				stmt.addParameter(secureable.getObjectId());
			}

			results = stmt.execute();
			
			// Only the first row of the first result set is used; further rows of the same tier
			// are ignored.
			if (results.getResultSet(0).hasMoreRows())
			{
				row = results.getResultSet(0).getNextRow();

				// Fields 3 to 12 become levels 0 to 9; e.g. field 7 fills sc[4].
				for (int i = 0; i <= 9; i++) {
					sc[i] = row.getField(i + 3).getIData();
				}

				os.setValid(true);
				
				return os;
				
			}			

		}

		// Reached when no tier has a row: os keeps ten zero levels and stays invalid.
		return os;

	}

	/**
	 * Resolves the same three tiers in memory. Both lists must be sorted by ObjectSecurity's
	 * natural order, as getUserObjectTypeSecurity and getUserRoleObjectTypeSecurity return them,
	 * or binarySearch gives undefined results.
	 */
	public static ObjectSecurity getObjectSecurityForUser(User user, 
														  Secureable secureable,
														  ArrayList<ObjectSecurity> objectSecurityUser, 
														  ArrayList<ObjectSecurity> objectSecurityRole, 
														  ObjectSecurity defaultObjectSecurity) 
	throws Exception { 

		// The probe carries only user and securable; its zero levels exist to satisfy the
		// constructor, and the search relies on compareTo comparing the same fields the lists were
		// sorted by.
		ObjectSecurity sos = new ObjectSecurity(user, secureable, new int[10]);

		int i = Collections.binarySearch((List)objectSecurityUser, sos);
		// The list element itself is returned, not a copy, so changing it changes the entry in the
		// caller's list.
		if (i>=0) return objectSecurityUser.get(i);

		i = Collections.binarySearch((List)objectSecurityRole, sos);
		if (i>=0) return objectSecurityRole.get(i);

		// When neither list holds a match the caller's default object comes back, the same
		// instance on every such call.
		return defaultObjectSecurity;

	}

	
	
	/**
	 * Reads the user's own grants on every object of the secureable's type, one ObjectSecurity per
	 * row, each marked valid.
	 */
	public static ArrayList<ObjectSecurity> getUserObjectTypeSecurity(Application application, 
																 DBConnection connection, 
																 User user, 
																 Secureable secureable) 
	throws Exception {
		
		ArrayList<ObjectSecurity> osl = new ArrayList<ObjectSecurity>();	
		
		DBStatement stmt = connection.createStatement(0, "SECURITY_GET_USER_OBJECT_TYPE"); //$NON-NLS-1$
		stmt.addParameter(user.getUserName());
		stmt.addParameter(secureable.getObjectType());
		
		DBResults results = stmt.execute();		
		
		while (results.getResultSet(0).hasMoreRows()) {
			
			DBRow row = results.getResultSet(0).getNextRow();
			
			int[] sc = new int[10];		

			// A new Secureable is built per row because each row gets its own object id; reusing
			// one instance would leave every entry with the last row's id.
			Secureable securedObject = SecurityUtilities.getSecurableForObjectType(secureable.getObjectType());
			// Rows whose type has no securable from SecurityUtilities are skipped, so the list can
			// be shorter than the result set.
			if (securedObject==null) continue;
			securedObject.setObjectId(row.getField(2).getSData());
			
			ObjectSecurity os = new ObjectSecurity(user, securedObject, sc);
				
			for (int i=0;i<= 9;i++) {
				sc[i] = row.getField(i + 3).getIData();				
			}			
			os.setValid(true);
			osl.add(os);			
		}
		
		// Sorting lets getObjectSecurityForUser search this list with binarySearch.
		Collections.sort(osl);
		
		return osl;		
		
	}
	
	/**
	 * Same as getUserObjectTypeSecurity but reads grants the user has through roles. When several
	 * rows name one object, entries that compare equal sit side by side after sorting and
	 * binarySearch may return any of them.
	 */
	public static ArrayList<ObjectSecurity> getUserRoleObjectTypeSecurity(Application application, 
																 DBConnection connection, 
																 User user, 
																 Secureable secureable) 
	throws Exception {
		
		ArrayList<ObjectSecurity> osl = new ArrayList<ObjectSecurity>();	
		
		DBStatement stmt = connection.createStatement(0, "SECURITY_GET_USER_ROLE_OBJECT_TYPE"); //$NON-NLS-1$
		stmt.addParameter(user.getUserName());
		stmt.addParameter(secureable.getObjectType());
		
		DBResults results = stmt.execute();		
		
		while (results.getResultSet(0).hasMoreRows()) {
			
			DBRow row = results.getResultSet(0).getNextRow();
			
			int[] sc = new int[10];		

			Secureable securedObject = SecurityUtilities.getSecurableForObjectType(secureable.getObjectType());
			if (securedObject==null) continue;
			securedObject.setObjectId(row.getField(2).getSData());
			
			ObjectSecurity os = new ObjectSecurity(user, securedObject, sc);
				
			for (int i=0;i<= 9;i++) {
				sc[i] = row.getField(i + 3).getIData();				
			}			
			os.setValid(true);
			osl.add(os);			
		}
		
		Collections.sort(osl);
		
		return osl;		
		
	}

	/**
	 * Reads only the role default tier for the user and type; with no row the result has ten zero
	 * levels and is invalid.
	 */
	public static ObjectSecurity getUserDefaultObjectTypeSecurity(Application application, 
																 DBConnection connection, 
																 User user, 
																 Secureable secureable) 
	throws Exception {
		
		int[] sc = new int[10];	
		
		ObjectSecurity os = new ObjectSecurity(user, secureable, sc);	
		os.setValid(false);
		
		DBStatement stmt = connection.createStatement(0, "SECURITY_GET_USER_ROLE_DEF_OBJ"); //$NON-NLS-1$
		stmt.addParameter(user.getUserName());
		stmt.addParameter(secureable.getObjectType());
		
		DBResults results = stmt.execute();			
		
		if (results.getResultSet(0).hasMoreRows())
		{
			DBRow row = results.getResultSet(0).getNextRow();

			for (int i=0;i<= 9;i++) {
				sc[i] = row.getField(i + 3).getIData();				
			}	
			
			os.setValid(true);
		}	
		
		return os;		
		
	}
	
	
	
	/**
	 * Reads the user's own grants on the items of one element; field 2 names the item, and every
	 * new ElementItem is bound to the passed element.
	 */
	public static ArrayList<ObjectSecurity> getUserElementItemSecurity(Application application, 
																 DBConnection connection, 
																 User user, 
																 Element element) 
	throws Exception {
		
		ArrayList osl = new ArrayList();	
		
		DBStatement stmt = connection.createStatement(0, "SECURITY_GET_USER_ELEMENT_ITEM"); //$NON-NLS-1$
		stmt.addParameter(user.getUserName());
		stmt.addParameter(element.getElementId());
		
		DBResults results = stmt.execute();		
		
		while (results.getResultSet(0).hasMoreRows()) {
			
			DBRow row = results.getResultSet(0).getNextRow();
			
			int[] sc = new int[10];			
				
			for (int i=0;i<= 9;i++) {
				sc[i] = row.getField(i + 3).getIData();				
			}			
			
			ElementItem elementItem = new ElementItem(element, row.getField(2).getSData());			
			ObjectSecurity os = new ObjectSecurity(user, elementItem, sc);
			osl.add(os);			
		}
		
		Collections.sort(osl);
		
		return osl;		
		
	}
	
	
	/**
	 * Reads the user's item grants scoped by version, class, year and element item; parameters go
	 * in that order with the user name last.
	 */
	public static ArrayList<ObjectSecurity> getUserElementItemSecurity(Application application, 
																 DBConnection connection, 
																 User user, 
																 Version version, ClassOutline classOutline, Year year, ElementItem elementItem) 
	throws Exception {
		
		ArrayList osl = new ArrayList();	
		
		DBStatement stmt = connection.createStatement(0, "SECURITY_GET_USER_CELL_EI"); //$NON-NLS-1$
		stmt.addParameter(version.getVersionId());
		stmt.addParameter(classOutline.getClassId());
		stmt.addParameter(year.getYear());
		stmt.addParameter(elementItem.getElement().getElementId());
		stmt.addParameter(elementItem.getElementItem());
		stmt.addParameter(user.getUserName());
		
		DBResults results = stmt.execute();		
		
		while (results.getResultSet(0).hasMoreRows()) {
			
			DBRow row = results.getResultSet(0).getNextRow();
			
			int[] sc = new int[10];			
				
			for (int i=0;i<= 9;i++) {
				sc[i] = row.getField(i + 3).getIData();				
			}			
			
			// The element is rebuilt from the id in field 1, so entries carry Element instances
			// holding only that id, not the caller's element.
			ObjectSecurity os = new ObjectSecurity(user, new ElementItem(new Element(row.getField(1).getSData()), row.getField(2).getSData()), sc);
			osl.add(os);			
		}
		
		Collections.sort(osl);
		
		return osl;		
		
	}
	
	/**
	 * Reads the user's own grants on one element item; every entry references the passed
	 * elementItem instance.
	 */
	public static ArrayList<ObjectSecurity> getUserElementItemSecurity(Application application, 
																 DBConnection connection, 
																 User user, 
																 ElementItem elementItem) 
	throws Exception {
		
		ArrayList osl = new ArrayList();	
		
		DBStatement stmt = connection.createStatement(0, "SECURITY_GET_USER_EL_ITEM_S"); //$NON-NLS-1$
		stmt.addParameter(user.getUserName());
		stmt.addParameter(elementItem.getElement().getElementId());
		stmt.addParameter(elementItem.getElementItem());
		
		DBResults results = stmt.execute();		
		
		while (results.getResultSet(0).hasMoreRows()) {
			
			DBRow row = results.getResultSet(0).getNextRow();
			
			int[] sc = new int[10];			
				
			for (int i=0;i<= 9;i++) {
				sc[i] = row.getField(i + 3).getIData();				
			}			
			
			ObjectSecurity os = new ObjectSecurity(user, elementItem, sc);
			osl.add(os);			
		}
		
		Collections.sort(osl);
		
		return osl;		
		
	}
	
	/**
	 * Role counterpart of the per-element read: grants the user has on the element's items through
	 * roles, each item named by field 2.
	 */
	public static ArrayList<ObjectSecurity> getUserRoleElementItemSecurity(Application application, 
																 DBConnection connection, 
																 User user, 
																 Element element) 
	throws Exception {
		
		ArrayList<ObjectSecurity> osl = new ArrayList<ObjectSecurity>();	
		
		DBStatement stmt = connection.createStatement(0, "SECURITY_GET_USER_ROLE_EL_ITEM"); //$NON-NLS-1$
		stmt.addParameter(user.getUserName());
		stmt.addParameter(element.getElementId());
		
		DBResults results = stmt.execute();		
		
		while (results.getResultSet(0).hasMoreRows()) {
			
			DBRow row = results.getResultSet(0).getNextRow();
			
			int[] sc = new int[10];			
				
			for (int i=0;i<= 9;i++) {
				sc[i] = row.getField(i + 3).getIData();				
			}			
			
			ObjectSecurity os = new ObjectSecurity(user, new ElementItem(element, row.getField(2).getSData()), sc);
			osl.add(os);			
		}
		
		Collections.sort(osl);
		
		return osl;		
		
	}
	
	
	/**
	 * Role counterpart of the cell-scoped read, with the same parameter order and the element
	 * rebuilt from field 1.
	 */
	public static ArrayList<ObjectSecurity> getUserRoleElementItemSecurity(Application application, 
																 DBConnection connection, 
																 User user, 
																 Version version, ClassOutline classOutline, Year year, ElementItem elementItem) 
	throws Exception {
		
		ArrayList osl = new ArrayList();	
		
		DBStatement stmt = connection.createStatement(0, "SECURITY_GET_USER_ROLE_CELL_EI"); //$NON-NLS-1$
		stmt.addParameter(version.getVersionId());
		stmt.addParameter(classOutline.getClassId());
		stmt.addParameter(year.getYear());
		stmt.addParameter(elementItem.getElement().getElementId());
		stmt.addParameter(elementItem.getElementItem());
		stmt.addParameter(user.getUserName());
		
		DBResults results = stmt.execute();		
		
		while (results.getResultSet(0).hasMoreRows()) {
			
			DBRow row = results.getResultSet(0).getNextRow();
			
			int[] sc = new int[10];			
				
			for (int i=0;i<= 9;i++) {
				sc[i] = row.getField(i + 3).getIData();				
			}			
			
			ObjectSecurity os = new ObjectSecurity(user, new ElementItem(new Element(row.getField(1).getSData()), row.getField(2).getSData()), sc);
			osl.add(os);			
		}
		
		Collections.sort(osl);
		
		return osl;		
		
	}
	
	
	/**
	 * Role counterpart of the single-item read; every entry references the passed elementItem.
	 */
	public static ArrayList<ObjectSecurity> getUserRoleElementItemSecurity(Application application, 
																 DBConnection connection, 
																 User user, 
																 ElementItem elementItem) 
	throws Exception {
		
		ArrayList osl = new ArrayList();	
		
		DBStatement stmt = connection.createStatement(0, "SECURITY_GET_USER_ROLE_ELIT_S"); //$NON-NLS-1$
		stmt.addParameter(user.getUserName());
		stmt.addParameter(elementItem.getElement().getElementId());
		stmt.addParameter(elementItem.getElementItem());
		
		DBResults results = stmt.execute();		
		
		while (results.getResultSet(0).hasMoreRows()) {
			
			DBRow row = results.getResultSet(0).getNextRow();
			
			int[] sc = new int[10];			
				
			for (int i=0;i<= 9;i++) {
				sc[i] = row.getField(i + 3).getIData();				
			}			
			
			ObjectSecurity os = new ObjectSecurity(user, elementItem, sc);
			osl.add(os);			
		}
		
		Collections.sort(osl);
		
		return osl;		
		
	}

	/**
	 * Item-level version of the in-memory resolver: the user's item grant, then a role item grant,
	 * then the element-level security passed in. Both lists must be sorted by ObjectSecurity's
	 * natural order for binarySearch to work.
	 */
	public static ObjectSecurity getElementItemSecurityForUser(Application application,
																 DBConnection connection, 
																 User user,
																 ElementItem elementItem, 
																 ObjectSecurity elementSecurityForUser,
																 ArrayList<ObjectSecurity> userElementItemsSecurity, 
																 ArrayList<ObjectSecurity> userRoleElementItemsSecurity) 
	throws Exception { 

		ObjectSecurity sos = new ObjectSecurity(user, elementItem, new int[10]);

		int i = Collections.binarySearch((List)userElementItemsSecurity, sos);
		if (i>=0) return userElementItemsSecurity.get(i);

		i = Collections.binarySearch((List)userRoleElementItemsSecurity, sos);
		if (i>=0) return userRoleElementItemsSecurity.get(i);

		return elementSecurityForUser;

	}
	
	/**
	 * Resolves one item straight from the database in the same three steps, taking the first entry
	 * of each sorted list.
	 */
	public static ObjectSecurity getCombinedUserElementItemSecurity(Application application, 
																 DBConnection connection, 
																 User user, 
																 ElementItem elementItem) 
	throws Exception {

		ArrayList<ObjectSecurity> elementItemSecurity = getUserElementItemSecurity(application, connection, user, elementItem);
		if (elementItemSecurity.size()>0) {
			return elementItemSecurity.get(0);
		}
		
		ArrayList<ObjectSecurity> roleElementItemSecurity = getUserRoleElementItemSecurity(application, connection, user, elementItem);
		if (roleElementItemSecurity.size()>0) {
			return roleElementItemSecurity.get(0);
		}
		
		ObjectSecurity elementSecurity = getObjectSecurityForUser(application, connection, user, elementItem.getElement());
		// The element-level result is freshly built by getObjectSecurityForUser, so retargeting it
		// to the item affects no other holder; the caller then sees the item, not the element, as
		// the securable.
		elementSecurity.setSecurable(elementItem);
		return elementSecurity;
		
	}

	// returns the object security records of all users for the given object
	public static Vector<ObjectSecurity> getObjectSecurityForAllUsers(Application application, DBConnection connection, Secureable secureable) throws Exception {

		// Reads every user's grant on one object; each user is a name-only User with an empty
		// password.
		Vector<ObjectSecurity> osv = new Vector<ObjectSecurity>();

		String sid = "SECURITY_GET_USER_BY_OBJECT"; //$NON-NLS-1$

		DBStatement stmt = connection.createStatement(0, sid);
		stmt.addParameter(secureable.getObjectType());
		stmt.addParameter(secureable.getObjectId());

		DBResults results = stmt.execute();

		// The loop ends when results is null or the first result set runs out of rows.
		while (results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows()) {

			DBRow row = results.getResultSet(0).getNextRow();

			User suser = new User(row.getField(0).getSData(), ""); //$NON-NLS-1$

			int[] cs = new int[10];
			for (int i = 0; i <= 9; i++) {
				// Levels come from fields 3 to 12 as in the other per-object reads.
				cs[i] = row.getField(i + 3).getIData();
			}

			ObjectSecurity ous = new ObjectSecurity(suser, secureable, cs);
			osv.addElement(ous);
		}

		return osv;

	}

	/**
	 * Reads every role's grant on one object; field 0 is the role id.
	 */
	public static Vector<ObjectSecurity> getObjectSecurityForAllRoles(Application application,
			DBConnection connection, Secureable secureable) throws Exception {

		Vector<ObjectSecurity> osv = new Vector<ObjectSecurity>();

		String sid = "SECURITY_GET_ROLE_BY_OBJECT"; //$NON-NLS-1$

		DBStatement stmt = connection.createStatement(0, sid);
		stmt.addParameter(secureable.getObjectType());
		stmt.addParameter(secureable.getObjectId());

		DBResults results = stmt.execute();

		while (results != null && results.getNoResultSets() >= 0
				&& results.getResultSet(0).hasMoreRows()) {

			DBRow row = results.getResultSet(0).getNextRow();

			Role role = new Role(row.getField(0).getSData());

			int[] cs = new int[10];
			for (int i = 0; i <= 9; i++) {
				cs[i] = row.getField(i + 3).getIData();
			}

			ObjectSecurity ous = new ObjectSecurity(role, secureable, cs);
			osv.addElement(ous);
		}

		return osv;

	}

	/**
	 * Reads every user's grant on one element item, all entries sharing the passed elementItem.
	 */
	public static Vector<ObjectSecurity> getElementItemSecurityForAllUsers(
			Application application, DBConnection connection,
			ElementItem elementItem) throws Exception {

		Vector<ObjectSecurity> osv = new Vector<ObjectSecurity>();

		String sid = "SECURITY_GET_USER_BY_EL_ITEM"; //$NON-NLS-1$

		DBStatement stmt = connection.createStatement(0, sid);
		stmt.addParameter(elementItem.getElement().getElementId());
		stmt.addParameter(elementItem.getElementItem());

		DBResults results = stmt.execute();

		while (results != null && results.getNoResultSets() >= 0
				&& results.getResultSet(0).hasMoreRows()) {

			DBRow row = results.getResultSet(0).getNextRow();

			User suser = new User(row.getField(0).getSData(), ""); //$NON-NLS-1$

			int[] cs = new int[10];
			for (int i = 0; i <= 9; i++) {
				cs[i] = row.getField(i + 3).getIData();
			}

			ObjectSecurity ous = new ObjectSecurity(suser, elementItem, cs);
			osv.addElement(ous);
		}

		return osv;

	}

	/**
	 * Reads every role's grant on one element item, all entries sharing the passed elementItem.
	 */
	public static Vector<ObjectSecurity> getElementItemSecurityForAllRoles(
			Application application, DBConnection connection,
			ElementItem elementItem) throws Exception {

		Vector<ObjectSecurity> osv = new Vector<ObjectSecurity>();

		String sid = "SECURITY_GET_ROLE_BY_EL_ITEM"; //$NON-NLS-1$

		DBStatement stmt = connection.createStatement(0, sid);
		stmt.addParameter(elementItem.getElement().getElementId());
		stmt.addParameter(elementItem.getElementItem());

		DBResults results = stmt.execute();

		while (results != null && results.getNoResultSets() >= 0
				&& results.getResultSet(0).hasMoreRows()) {

			DBRow row = results.getResultSet(0).getNextRow();

			Role role = new Role(row.getField(0).getSData());

			int[] cs = new int[10];
			for (int i = 0; i <= 9; i++) {
				cs[i] = row.getField(i + 3).getIData();
			}

			ObjectSecurity ous = new ObjectSecurity(role, elementItem, cs);
			osv.addElement(ous);
		}

		return osv;

	}

	/**
	 * Refills the item's own role security and, when forUser is set, its user security, and
	 * returns the same instance it was given.
	 */
	public static ElementItem getElementItemSecurity(Application application,
			DBConnection connection, ElementItem elementItem, boolean forUser)
			throws Exception {

		// Clearing before addAll keeps repeated calls from piling up duplicate entries.
		elementItem.getRoleSecurity().clear();
		elementItem.getRoleSecurity().addAll(
				getElementItemSecurityForAllRoles(application, connection,
						elementItem));

		if (!forUser)
			return elementItem;

		elementItem.getUserSecurity().clear();
		elementItem.getUserSecurity().addAll(
				getElementItemSecurityForAllUsers(application, connection,
						elementItem));
		return elementItem;

	}

	public static Vector<ObjectSecurity> getElementItemSecurityByUserOrRole(
			Application application, DBConnection connection,
			SecurityEntity securityEntity, Element element) throws Exception {

		// The cast depends on isRole() being true only for Role instances and false only for User
		// instances.
		if (securityEntity.isRole())
			return getElementItemSecurityByRole(application, connection,
					(Role) securityEntity, element);
		else
			return getElementItemSecurityByUser(application, connection,
					(User) securityEntity, element);

	}

	/**
	 * Reads the items of one element granted to a role, keyed by role id and element id.
	 */
	private static Vector<ObjectSecurity> getElementItemSecurityByRole(
			Application application, DBConnection connection, Role role,
			Element element) throws Exception {
		Vector<ObjectSecurity> osv = new Vector<ObjectSecurity>();

		String sid = "SECURITY_GET_ELITEM_BY_ROLE"; //$NON-NLS-1$

		DBStatement stmt = connection.createStatement(0, sid);
		stmt.addParameter(role.getRoleId());
		stmt.addParameter(element.getElementId());

		DBResults results = stmt.execute();

		while (results != null && results.getNoResultSets() >= 0
				&& results.getResultSet(0).hasMoreRows()) {

			DBRow row = results.getResultSet(0).getNextRow();

			ElementItem elementItem = new ElementItem(element, row.getField(2)
					.getSData());

			int[] cs = new int[10];
			for (int i = 0; i <= 9; i++) {
				cs[i] = row.getField(i + 3).getIData();
			}

			ObjectSecurity ous = new ObjectSecurity(role, elementItem, cs);
			osv.addElement(ous);
		}

		return osv;

	}

	/**
	 * Collects the user's own item grants for the element, then appends the grants of every role
	 * the user belongs to, so one item can appear once directly and once per role.
	 */
	private static Vector<ObjectSecurity> getElementItemSecurityByUser(
			Application application, DBConnection connection, User user,
			Element element) throws Exception {
		Vector<ObjectSecurity> osv = new Vector<ObjectSecurity>();

		String sid = "SECURITY_GET_ELITEM_BY_USER"; //$NON-NLS-1$

		DBStatement stmt = connection.createStatement(0, sid);
		stmt.addParameter(user.getId());
		stmt.addParameter(element.getElementId());

		DBResults results = stmt.execute();

		while (results != null && results.getNoResultSets() >= 0
				&& results.getResultSet(0).hasMoreRows()) {

			DBRow row = results.getResultSet(0).getNextRow();

			ElementItem elementItem = new ElementItem(element, row.getField(2)
					.getSData());

			int[] cs = new int[10];
			for (int i = 0; i <= 9; i++) {
				cs[i] = row.getField(i + 3).getIData();
			}

			ObjectSecurity ous = new ObjectSecurity(user, elementItem, cs);
			osv.addElement(ous);
		}

		// All user-role pairs are loaded and filtered by User.equals, so each call runs a full
		// pair query plus one query per matching role.
		Vector<UserRole> userRoles = getUserRoles(application, connection);

		for (UserRole userRole : userRoles) {
			if (!userRole.getUser().equals(user))
				continue;
			osv.addAll(getElementItemSecurityByRole(application, connection, userRole
					.getRole(), element));
		}

		return osv;

	}

	/**
	 * Gathers item grants for one element across all roles, or across all users when forUser is
	 * set; in user mode a role grant appears once for each member user.
	 */
	public static Vector<ObjectSecurity> getElementItemSecurityByElement(
			Application application, DBConnection connection, Element element,
			boolean forUser) throws Exception {

		Vector<ObjectSecurity> osv = new Vector<ObjectSecurity>();

		if (!forUser) {

			Vector<Role> roles = getRoles(application, connection);

			for (Role role : roles) {
				osv.addAll(getElementItemSecurityByRole(application, connection,
						role, element));
			}

		} else {
			// Passing false makes getUsers return cloned users rather than the decrypted
			// instances.
			Vector<User> users = getUsers(application, connection, false);

			for (User user : users) {
				osv.addAll(getElementItemSecurityByUser(application, connection,
						user, element));
			}

		}

		return osv;

	}

	// Returns all roles from the database
	public static Vector<Role> getRoles(Application application, DBConnection connection) throws Exception {

		Vector<Role> roles = new Vector<Role>();

		DBStatement stmt = connection.createStatement(0, "SECURITY_ROLES_GETALL"); //$NON-NLS-1$
		DBResults results = stmt.execute();

		while (results != null && results.getNoResultSets() >= 0
				&& results.getResultSet(0).hasMoreRows()) {

			DBRow row = results.getResultSet(0).getNextRow();

			Role role = new Role(row.getField(0).getSData());

			User user = new User(row.getField(1).getSData(), ""); //$NON-NLS-1$
			int i = application.getUserList().indexOf(user);
			if (i >= 0) {
				user = application.getUserList().elementAt(i).clone();
			}

			role.setWhoLastUpdated(user);
			role.setWhenLastUpdated(row.getField(2).getDData());

			// The returned vector is ignored, so defaults only reach the role when
			// role.getDefaults() is non-null; a vector created inside for a null argument is
			// discarded.
			SecurityMethods.getRoleDefaultsByRole(application, connection, role,
					role.getDefaults());

			roles.addElement(role);

		}

		return roles;

	}

	/**
	 * Appends the role's default levels per object type to os, creating os when null. Here levels
	 * start at field 2, since field 1 is the type and no object id is read.
	 */
	private static Vector<ObjectSecurity> getRoleDefaultsByRole(Application application,
			DBConnection connection, Role role, Vector<ObjectSecurity> os)
			throws Exception {

		if (os == null)
			os = new Vector<ObjectSecurity>();

		String sid = "SECURITY_GET_DEF_ROLE_BY_ROLE"; //$NON-NLS-1$
		DBStatement stmt = connection.createStatement(0, sid);
		stmt.addParameter(role.getRoleId());

		DBResults results = stmt.execute();

		while (results != null && results.getNoResultSets() >= 0
				&& results.getResultSet(0).hasMoreRows()) {

			DBRow row = results.getResultSet(0).getNextRow();

			// An object type unknown to SecurityUtilities gives a null securable, which is still
			// added.
			Secureable securable = SecurityUtilities
					.getSecurableForObjectType(row.getField(1).getSData());

			int[] cs = new int[10];
			for (int i = 0; i <= 9; i++) {
				cs[i] = row.getField(i + 2).getIData();
			}

			os.addElement(new ObjectSecurity(role, securable, cs));

		}

		return os;

	}

	/**
	 * Reads every role's default for one object type; field 0 is the role id, levels are fields 2
	 * to 11, and all entries share obj.
	 */
	public static Vector<ObjectSecurity> getRoleDefaultsByType(Application application,
			DBConnection connection, Secureable obj) throws Exception {

		Vector<ObjectSecurity> os = new Vector<ObjectSecurity>();

		String sid = "SECURITY_GET_DEF_ROLE_BY_TYPE"; //$NON-NLS-1$
		DBStatement stmt = connection.createStatement(0, sid);
		stmt.addParameter(obj.getObjectType());

		DBResults results = stmt.execute();

		while (results != null && results.getNoResultSets() >= 0
				&& results.getResultSet(0).hasMoreRows()) {

			DBRow row = results.getResultSet(0).getNextRow();

			int[] cs = new int[10];
			for (int i = 0; i <= 9; i++) {
				cs[i] = row.getField(i + 2).getIData();
			}

			os.addElement(new ObjectSecurity(new Role(row.getField(0)
					.getSData()), obj, cs));

		}

		return os;

	}

	// update role objects in the database
	public static void updateRoles(Application application, DBConnection connection, Vector<Role> changes, Vector<Role> deletes) throws Exception {
		
		for (Role role : deletes) {
			DBStatement stmt = connection.createStatement(0, "SECURITY_ROLE_DELETE"); //$NON-NLS-1$
			stmt.addParameter(role.getRoleId());
			stmt.execute();
		}

		for (Role role : changes) {
			// Existence decides update versus insert; the update passes role id last, the insert
			// first, matching each statement's parameter order.
			if (isRoleExist(connection, role)) {
				DBStatement stmt = connection.createStatement(0, "SECURITY_ROLE_UPDATE"); //$NON-NLS-1$
				stmt.addParameter(role.getWhoLastUpdated().getUserName());
				stmt.addParameter(role.getWhenLastUpdated());
				stmt.addParameter(role.getRoleId());
				stmt.execute();
				// Defaults are rewritten for updated and inserted roles alike, replacing whatever
				// was stored.
				updateRoleDefaults(connection, role);
			} else {
				DBStatement stmt = connection.createStatement(0, "SECURITY_ROLE_INSERT"); //$NON-NLS-1$
				stmt.addParameter(role.getRoleId());
				stmt.addParameter(role.getWhoLastUpdated().getUserName());
				stmt.addParameter(role.getWhenLastUpdated());
				stmt.execute();

				updateRoleDefaults(connection, role);
			}

		}
	}

	/**
	 * A role exists when its query returns at least one row; a null result or no row means absent.
	 */
	private static boolean isRoleExist(DBConnection connection, Role role) throws Exception {

		DBStatement stmt = connection.createStatement(0, "SECURITY_ROLE_IS_EXIST"); //$NON-NLS-1$
		stmt.addParameter(role.getRoleId());

		DBResults results = stmt.execute();

		if (results == null || results.getNoResultSets() < 0
				|| !results.getResultSet(0).hasMoreRows()) {

			return false;
		}

		return true;

	}

	/**
	 * Replaces all stored defaults of the role: every existing row is deleted, then one insert per
	 * entry in role.getDefaults().
	 */
	private static void updateRoleDefaults(DBConnection connection, Role role) throws Exception {
				
		DBStatement stmt = connection.createStatement(0, "SECURITY_ROLE_DEFAULTS_DELETE"); //$NON-NLS-1$
		stmt.addParameter(role.getRoleId());		
		stmt.execute();
		
		for (ObjectSecurity os : role.getDefaults()) {			
			stmt = connection.createStatement(0, "SECURITY_ROLE_DEFAULTS_INSERT"); //$NON-NLS-1$
			stmt.addParameter(os.getUserOrRoleId().getId());
			stmt.addParameter(os.getSecurable().getObjectType());
			// Each stored level becomes one parameter; e.g. four levels give four values, and the
			// loop below adds six zeros to reach ten.
			for (int level : os.getContextSecLevels()) {
				stmt.addParameter(level);
			}
			// pad the remaining security levels with zeros
			for (int i = os.getContextSecLevels().length; i < 10; i++) {
				stmt.addParameter(0);								
			}
			stmt.execute();
		}		
	
	}

	/**
	 * Returns every stored pair with a name-only User and an id-only Role; callers that need full
	 * objects must match them up, as getUserRoleSet does.
	 */
	public static Vector<UserRole> getUserRoles(Application application, DBConnection connection) throws Exception {

		Vector<UserRole> userRoles = new Vector<UserRole>();

		DBStatement stmt = connection.createStatement(0, "SECURITY_USER_ROLES_GETALL"); //$NON-NLS-1$
		DBResults results = stmt.execute();

		while (results != null && results.getNoResultSets() >= 0
				&& results.getResultSet(0).hasMoreRows()) {

			DBRow row = results.getResultSet(0).getNextRow();

			userRoles.addElement(new UserRole(new User(row.getField(0)
					.getSData(), ""), //$NON-NLS-1$
					new Role(row.getField(1).getSData())));
		}

		return userRoles;

	}
	
	/**
	 * Filters all pairs to those whose user equals the given one, so the returned roles are
	 * id-only.
	 */
	public static Vector<Role> getUserRoles(Application application, DBConnection connection, User user) throws Exception {
		
		Vector<UserRole> userRoles = getUserRoles(application, connection);	
		Vector<Role> roles = new Vector<Role>();	
		for (UserRole userRole : userRoles) {			
			if (userRole.getUser().equals(user)) {
				roles.add(userRole.getRole());
			}			
		}		
		return roles;
		
	}

	/**
	 * Uses the private user loader, so the set holds uncloned users with decrypted passwords and
	 * application areas.
	 */
	public static UserRoleSet getUserRoleSet(Application application,
			DBConnection connection) throws Exception {

		UserRoleSet userRoleSet = new UserRoleSet();
		userRoleSet.setUsers(getUsers(application, connection));
		userRoleSet.setRoles(getRoles(application, connection));
		userRoleSet.setUserRoles(getUserRoles(application, connection));

		// Replaces each pair's stub user and role with the full instances of the same set, so a
		// change to a set member is seen through its pairs; stubs with no match are left as they
		// are.
		for (UserRole userRole : userRoleSet.getUserRoles()) {
			int index = userRoleSet.getUsers().indexOf(userRole.getUser());
			if (index >= 0) {
				userRole.setUser(userRoleSet.getUsers().get(index));
			}
			index = userRoleSet.getRoles().indexOf(userRole.getRole());
			if (index >= 0) {
				userRole.setRole(userRoleSet.getRoles().get(index));
			}
		}

		return userRoleSet;

	}

	/**
	 * Deleted pairs are removed first; each new pair is deleted before it is inserted, so the
	 * insert never follows an existing row for the same user and role.
	 */
	public static void updateUserRoles(Application application,
			DBConnection connection, Vector<UserRole> newUserRoles,
			Vector<UserRole> userRoleDeletes) throws Exception {

		for (UserRole userRole : userRoleDeletes) {
			DBStatement stmt = connection.createStatement(0,
					"SECURITY_USER_ROLE_DELETE"); //$NON-NLS-1$
			stmt.addParameter(userRole.getUser().getId());
			stmt.addParameter(userRole.getRole().getId());
			stmt.execute();
		}

		for (UserRole userRole : newUserRoles) {
			DBStatement stmt = connection.createStatement(0,
					"SECURITY_USER_ROLE_DELETE"); //$NON-NLS-1$
			stmt.addParameter(userRole.getUser().getId());
			stmt.addParameter(userRole.getRole().getId());
			stmt.execute();
		}

		for (UserRole userRole : newUserRoles) {
			DBStatement stmt = connection.createStatement(0,
					"SECURITY_USER_ROLE_INSERT"); //$NON-NLS-1$
			stmt.addParameter(userRole.getUser().getId());
			stmt.addParameter(userRole.getRole().getId());
			stmt.execute();
		}

	}

	/**
	 * Combines every role with every secured object and that object's user and role grants.
	 */
	public static RoleObjectSet getRoleObjectSet(Application application,
			DBConnection connection) throws Exception {

		RoleObjectSet roleObjectSet = new RoleObjectSet();

		roleObjectSet.setRoles(getRoles(application, connection));
		roleObjectSet.setSecuredObjects(getSecuredObjects(application, connection));

		return roleObjectSet;

	}

	
	/**
	 * Runs two further statements per object, one for role grants and one for user grants; types
	 * with no securable from SecurityUtilities are skipped.
	 */
	private static Vector<Secureable> getSecuredObjects(Application application,
			DBConnection connection) throws Exception {

		Vector<Secureable> secureables = new Vector<Secureable>();

		DBStatement stmt = connection.createStatement(0, "SECURITY_GET_OBJECTS"); //$NON-NLS-1$
		DBResults results = stmt.execute();

		while (results != null && results.getNoResultSets() >= 0
				&& results.getResultSet(0).hasMoreRows()) {

			DBRow row = results.getResultSet(0).getNextRow();

			String type = row.getField(0).getSData();

			Secureable secureable = SecurityUtilities
					.getSecurableForObjectType(type);
			if (secureable == null)
				continue;

			secureable.setObjectId(row.getField(1).getSData());

			// Load role and user security
			Vector<ObjectSecurity> roleSecurity = SecurityMethods
					.getObjectSecurityForAllRoles(application, connection,
							secureable);
			Vector<ObjectSecurity> userSecurity = SecurityMethods
					.getObjectSecurityForAllUsers(application, connection,
							secureable);

			secureable.setRoleSecurity(roleSecurity);
			secureable.setUserSecurity(userSecurity);

			secureables.add(secureable);

		}

		return secureables;

	}

	/**
	 * Same secured objects as the role view, paired with the full user, role and pair set.
	 */
	public static UserObjectSet getUserObjectSet(Application application,
			DBConnection connection) throws Exception {

		UserObjectSet userObjectSet = new UserObjectSet();

		userObjectSet.setUserRoleSet(getUserRoleSet(application, connection));
		userObjectSet.setSecuredObjects(getSecuredObjects(application, connection));

		return userObjectSet;

	}

	public static void updateUserOrRoleObjects(Application application, DBConnection connection, Vector<ObjectSecurity> changes, Vector<ObjectSecurity> deletes, boolean isUser) throws Exception {

		String key;
		
		// delete first
		key = isUser ? "SECURITY_USER_OBJECT_DELETE" : "SECURITY_ROLE_OBJECT_DELETE";
		
		for (ObjectSecurity os : deletes) {
			DBStatement stmt = connection.createStatement(0, key); //$NON-NLS-1$
			stmt.addParameter(os.getUserOrRoleId().getId());
			stmt.addParameter(os.getSecurable().getObjectType());
			stmt.addParameter(os.getSecurable().getObjectId());
			stmt.execute();
		}
		
		// Changed entries are deleted too, so the inserts below replace their rows instead of
		// adding beside them.
		for (ObjectSecurity os : changes) {
			DBStatement stmt = connection.createStatement(0, key); //$NON-NLS-1$
			stmt.addParameter(os.getUserOrRoleId().getId());
			stmt.addParameter(os.getSecurable().getObjectType());
			stmt.addParameter(os.getSecurable().getObjectId());			
			stmt.execute();			
		}		
		
		// then re-add
		key = isUser ? "SECURITY_USER_OBJECT_INSERT" : "SECURITY_ROLE_OBJECT_INSERT";
		
		// Each insert passes the user or role id, type, object id, all ten levels, then the id
		// again, matching the statement's parameter list.
		for (ObjectSecurity os : changes) {
			DBStatement stmt = connection.createStatement(0, key); //$NON-NLS-1$
			stmt.addParameter(os.getUserOrRoleId().getId());
			stmt.addParameter(os.getSecurable().getObjectType());
			stmt.addParameter(os.getSecurable().getObjectId());
			for (int i = 0; i <= 9; i++) {
				stmt.addParameter(os.getContextSecLevel(i));
			}
			stmt.addParameter(os.getUserOrRoleId().getId());
			stmt.execute();			
		}

	}

	/**
	 * Elements visible to the user and those that are not are merged into one list and sorted by
	 * Element's natural order; the roles come from the same ElementSet.
	 */
	public static RoleElementItemSet getRoleElementItemSet(Application application,
			DBConnection connection, User user) throws Exception {

		RoleElementItemSet roleElementItemSet = new RoleElementItemSet();
		ElementSet elementSet = ModelElementMethods.getElements(application, connection, user);
		roleElementItemSet.setRoles(elementSet.getAllRoles());
		roleElementItemSet.setElements(elementSet.getElements());
		roleElementItemSet.getElements().addAll(elementSet.getNonViewableElements());
		Collections.sort(roleElementItemSet.getElements());
		return roleElementItemSet;

	}

	/**
	 * Same element list as the role view, paired with the full user, role and pair set.
	 */
	public static UserElementItemSet getUserElementItemSet(Application application,
			DBConnection connection, User user) throws Exception {

		UserElementItemSet userElementItemSet = new UserElementItemSet();
		userElementItemSet.setUserRoleSet(getUserRoleSet(application, connection));
		ElementSet elementSet = ModelElementMethods.getElements(application, connection, user);
		userElementItemSet.setElements(elementSet.getElements());
		userElementItemSet.getElements().addAll(elementSet.getNonViewableElements());
		Collections.sort(userElementItemSet.getElements());
		return userElementItemSet;

	}

	public static void updateUserOrRoleElementItems(Application application,
			DBConnection connection, Vector<ObjectSecurity> changes,
			Vector<ObjectSecurity> deletes, boolean isUser) throws Exception {

		String key;

		// delete first
		key = isUser ? "SECURITY_ELITEM_DELETE_USER" : "SECURITY_ELITEM_DELETE_ROLE"; //$NON-NLS-1$ //$NON-NLS-2$

		for (ObjectSecurity os : deletes) {
			
			// Entries whose securable is not an ElementItem are skipped in all three loops.
			if (os.getSecurable() instanceof ElementItem == false) continue;

			DBStatement stmt = connection.createStatement(0, key); //$NON-NLS-1$
			ElementItem ei = (ElementItem) os.getSecurable();
			stmt.addParameter(os.getUserOrRoleId().getId());
			stmt.addParameter(ei.getElement().getElementId());
			stmt.addParameter(ei.getItem());
			stmt.execute();
		}
		
		// Changed items are deleted first so each insert replaces the stored grant.
		for (ObjectSecurity os : changes) {
			
			if (os.getSecurable() instanceof ElementItem == false) continue;
			
			DBStatement stmt = connection.createStatement(0, key); //$NON-NLS-1$
			ElementItem ei = (ElementItem) os.getSecurable();
			stmt.addParameter(os.getUserOrRoleId().getId());
			stmt.addParameter(ei.getElement().getElementId());
			stmt.addParameter(ei.getItem());
			stmt.execute();
		}

		// then re-add
		key = isUser ? "SECURITY_USER_ELITEM_INSERT" : "SECURITY_ROLE_ELITEM_INSERT"; //$NON-NLS-1$ //$NON-NLS-2$

		for (ObjectSecurity os : changes) {
			
			if (os.getSecurable() instanceof ElementItem == false) continue;
			
			DBStatement stmt = connection.createStatement(0, key);
			ElementItem ei = (ElementItem) os.getSecurable();
			stmt.addParameter(os.getUserOrRoleId().getId());
			stmt.addParameter(ei.getElement().getElementId());
			stmt.addParameter(ei.getItem());
			// element item inserts carry the five security levels starting at index 3
			for (int i = 0; i < 5; i++) {
				stmt.addParameter(os.getContextSecLevel(i + 3));
			}
			
			stmt.execute();
		}

	}

	/**
	 * Copying is left to a single statement that takes source role id, destination role id and the
	 * acting user's id.
	 */
	public static void duplicateRole(Application application, DBConnection connection, Role sourceRole, Role destRole, User user) throws Exception {
		

		DBStatement stmt = connection.createStatement(0, "ROLE_DUPLICATE"); //$NON-NLS-1$
		stmt.addParameter(sourceRole.getRoleId());
		stmt.addParameter(destRole.getRoleId());
		stmt.addParameter(user.getId());

		stmt.execute();

	}
	
}
