/*
 * Supplies the security administration screens with the localized choices they offer, and works
 * out what access a user holds on a securable object. Fixed tables map each object type name to
 * its numbered contexts, and each type and context pair to the access levels allowed there; those
 * levels are built from one shared list of eight levels filled in the constructor. The lookups try
 * three sources in turn: the user's own entry, then the highest level per context over all of the
 * user's roles, then the roles' entries on a default object of the same type. Every access record
 * holds ten int slots, one per context, indexed 0 to 9.
 */
package com.zalvorio.Client.Modules.SecurityAdmin;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Misc.LocalId;
import com.zalvorio.Client.UIComponents.Misc.LocalString;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.SecurityAdmin.Role;
import com.zalvorio.ClientServer.Data.SecurityAdmin.SecurityConstants;
import com.zalvorio.ClientServer.Data.SecurityAdmin.UserRole;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Interfaces.Secureable;

import java.util.Vector;

public class SecurityUtilities extends SecurityConstants {
	/**
	 * Master list of every access level and its numeric id. findLevel matches labels against it,
	 * so label arrays elsewhere must use these exact strings. The ids are not in list order:
	 * Unlimited (7) is added before Yes (6).
	 */
	private Vector<LocalId> allLevels = new Vector<LocalId>();
	private Application application;

	public SecurityUtilities(Application application) {
		this.application = application;
		allLevels.addElement(new LocalId(application, 0, "None"));
		allLevels.addElement(new LocalId(application, 1, "No"));
		allLevels.addElement(new LocalId(application, 2, "View"));
		allLevels.addElement(new LocalId(application, 3, "Execute"));
		allLevels
				.addElement(new LocalId(application, 4, "Modify"));
		allLevels.addElement(new LocalId(application, 5, "Add"));
		allLevels
				.addElement(new LocalId(application, 7, "Unlimited"));
		allLevels.addElement(new LocalId(application, 6, "Yes"));
	}

	/**
	 * A new list is built on each call. The context and level methods below compare type names
	 * against these same labels, ignoring case, so a label renamed here must be renamed there too.
	 */
	public Vector<LocalString> getSecuredObjectTypeList() {
		Vector<LocalString> list = new Vector<LocalString>();
		list.addElement(new LocalString(application, "Element"));
		list.addElement(new LocalString(application, "Class"));
		list.addElement(new LocalString(application, "Version"));
		list.addElement(new LocalString(application, "Tree"));
		list.addElement(new LocalString(application, "Import"));
		list.addElement(new LocalString(application, "Export"));
		list.addElement(new LocalString(application, "Reforecast"));
		list.addElement(new LocalString(application, "Add-in Routine"));
		list.addElement(new LocalString(application, "Allocation"));
		list.addElement(new LocalString(application, "Calculation"));
		list.addElement(new LocalString(application, "Report"));
		list.addElement(new LocalString(application, "Workflow"));
		return list;
	}

	/**
	 * Lists the contexts an object type can be secured in; each id is the index of that context's
	 * slot in the ten-slot level arrays. An unknown type gives an empty list, and a null type
	 * throws NullPointerException because equalsIgnoreCase is called on it. The first five
	 * branches return at once; the others fall through to the final return, which gives the same
	 * result.
	 */
	public Vector<LocalId> getContextsForObjectType(String type) {
		Vector<LocalId> contexts = new Vector<LocalId>();

		if (type.equalsIgnoreCase("Element")) {
			contexts.add(new LocalId(application, 0, "Create New"));
			contexts.add(new LocalId(application, 1, "Definition"));
			contexts.add(new LocalId(application, 2,
					"Create New Item"));
			contexts.add(new LocalId(application, 3,
					"Item Definition"));
			contexts
					.add(new LocalId(application, 4, "Items Data"));
			contexts
					.add(new LocalId(application, 5, "Items Notes"));
			return contexts;
		} else if (type.equalsIgnoreCase("Class")) {
			contexts.add(new LocalId(application, 0, "Create New"));
			contexts.add(new LocalId(application, 1, "Definition"));
			contexts.add(new LocalId(application, 2, "Views"));
			contexts.add(new LocalId(application, 3,
					"View Definitions"));
			contexts.add(new LocalId(application, 4, "Data"));
			return contexts;
		} else if (type.equalsIgnoreCase("Version")) {
			contexts.add(new LocalId(application, 0, "Create New"));
			contexts.add(new LocalId(application, 1, "Definition"));
			contexts.add(new LocalId(application, 2, "Data"));
			contexts.add(new LocalId(application, 3, "Notes"));
			return contexts;
		} else if (type.equalsIgnoreCase("Tree")) {
			contexts.add(new LocalId(application, 0, "Create New"));
			contexts.add(new LocalId(application, 1, "Definition"));
			contexts.add(new LocalId(application, 2,
					"Create New Node"));
			contexts
					.add(new LocalId(application, 3, "Node Definition"));
			contexts
					.add(new LocalId(application, 4, "Node Data"));
			contexts
					.add(new LocalId(application, 5, "Node Notes"));
			return contexts;
		} else if (type.equalsIgnoreCase("Workflow")) {
			contexts.add(new LocalId(application, 0,
					"Allow Maintenance"));
			return contexts;
		} else if (type.equalsIgnoreCase("Report")) {
			contexts.add(new LocalId(application, 0, "Create New"));
			contexts.add(new LocalId(application, 1, "Definition"));
			contexts.add(new LocalId(application, 2, "Execute"));
		} else if (type.equalsIgnoreCase("Import")) {
			contexts.add(new LocalId(application, 0, "Create New"));
			contexts.add(new LocalId(application, 1, "Definition"));
			contexts.add(new LocalId(application, 2, "Execute"));
		} else if (type.equalsIgnoreCase("Export")) {
			contexts.add(new LocalId(application, 0, "Create New"));
			contexts.add(new LocalId(application, 1, "Definition"));
			contexts.add(new LocalId(application, 2, "Execute"));
		} else if (type.equalsIgnoreCase("Reforecast")) {
			contexts.add(new LocalId(application, 0, "Create New"));
			contexts.add(new LocalId(application, 1, "Definition"));
			contexts.add(new LocalId(application, 2, "Execute"));
		} else if (type.equalsIgnoreCase("Add-in Routine")) {
			contexts.add(new LocalId(application, 0, "Create New"));
			contexts.add(new LocalId(application, 1, "Definition"));
			contexts.add(new LocalId(application, 2, "Execute"));
		} else if (type.equalsIgnoreCase("Allocation")) {
			contexts.add(new LocalId(application, 0, "Create New"));
			contexts.add(new LocalId(application, 1, "Definition"));
			contexts.add(new LocalId(application, 2, "Execute"));
		} else if (type.equalsIgnoreCase("Calculation")) {
			contexts.add(new LocalId(application, 0, "Create New"));
			contexts.add(new LocalId(application, 1, "Definition"));
			contexts.add(new LocalId(application, 2, "Execute"));
		}
		return contexts;
	}

	/**
	 * Tests each type and context pair in turn, and the first match wins. Any pair not named falls
	 * back to the standard five levels, including contexts that getContextsForObjectType never
	 * lists. For example, Element context 1 gives None, View, Modify, Add, Unlimited.
	 */
	public Vector<LocalId> getSecurityLevelsForObjectTypeContext(String type,
			int context) {
		if (type.equalsIgnoreCase("Element") && context == 0) {
			return this.getYesNoSecurityLevels();
		}
		if (type.equalsIgnoreCase("Element") && context == 2) {
			return this.getYesNoSecurityLevels();
		}
		if (type.equalsIgnoreCase("Class") && context == 0) {
			return this.getYesNoSecurityLevels();
		}
		if (type.equalsIgnoreCase("Class") && context == 2) {
			return this.getYesNoSecurityLevels();
		}
		if (type.equalsIgnoreCase("Version") && context == 0) {
			return this.getYesNoSecurityLevels();
		}
		if (type.equalsIgnoreCase("Tree") && context == 0) {
			return this.getYesNoSecurityLevels();
		}
		if (type.equalsIgnoreCase("Tree") && context == 2) {
			return this.getYesNoSecurityLevels();
		}
		// Tree context 4 offers no levels at all, so createDefaultContextSecLevels leaves that
		// slot at 0.
		if (type.equalsIgnoreCase("Tree") && context == 4) {
			return this.getNASecurityLevels();
		}
		if (type.equalsIgnoreCase("Tree") && context == 3) {
			String[] access = { "View", "Modify", "Unlimited" };
			return this.createList(access);
		}
		if (type.equalsIgnoreCase("Workflow")
				&& context == 0) {
			return getYesNoSecurityLevels();
		}
		if (type.equalsIgnoreCase("Report") && context == 0) {
			return this.getYesNoSecurityLevels();
		}
		if (type.equalsIgnoreCase("Report") && context == 1) {
			String[] access = { "None", "Modify", "Unlimited" };
			return this.createList(access);
		}
		if (type.equalsIgnoreCase("Report") && context == 2) {
			String[] access = { "No", "Execute" };
			return this.createList(access);
		}
		if (type.equalsIgnoreCase("Import") && context == 0) {
			return this.getYesNoSecurityLevels();
		}
		if (type.equalsIgnoreCase("Import") && context == 2) {
			return this.getYesNoSecurityLevels();
		}
		if (type.equalsIgnoreCase("Import") && context == 1) {
			String[] access = { "None", "View", "Modify", "Unlimited" };
			return this.createList(access);
		}
		if (type.equalsIgnoreCase("Export") && context == 0) {
			return this.getYesNoSecurityLevels();
		}
		if (type.equalsIgnoreCase("Export") && context == 2) {
			return this.getYesNoSecurityLevels();
		}
		if (type.equalsIgnoreCase("Export") && context == 1) {
			String[] access = { "None", "View", "Modify", "Unlimited" };
			return this.createList(access);
		}
		if (type.equalsIgnoreCase("Reforecast") && context == 0) {
			return this.getYesNoSecurityLevels();
		}
		if (type.equalsIgnoreCase("Reforecast") && context == 2) {
			return this.getYesNoSecurityLevels();
		}
		if (type.equalsIgnoreCase("Reforecast") && context == 1) {
			String[] access = { "None", "View", "Modify", "Unlimited" };
			return this.createList(access);
		}
		if (type.equalsIgnoreCase("Add-in Routine") && context == 0) {
			return this.getYesNoSecurityLevels();
		}
		if (type.equalsIgnoreCase("Add-in Routine") && context == 2) {
			return this.getYesNoSecurityLevels();
		}
		if (type.equalsIgnoreCase("Add-in Routine") && context == 1) {
			String[] access = { "None", "View", "Modify", "Unlimited" };
			return this.createList(access);
		}
		if (type.equalsIgnoreCase("Allocation") && context == 0) {
			return this.getYesNoSecurityLevels();
		}
		if (type.equalsIgnoreCase("Allocation") && context == 2) {
			return this.getYesNoSecurityLevels();
		}
		if (type.equalsIgnoreCase("Allocation") && context == 1) {
			String[] access = { "None", "View", "Modify", "Unlimited" };
			return this.createList(access);
		}
		if (type.equalsIgnoreCase("Calculation") && context == 0) {
			return this.getYesNoSecurityLevels();
		}
		if (type.equalsIgnoreCase("Calculation") && context == 2) {
			return this.getYesNoSecurityLevels();
		}
		if (type.equalsIgnoreCase("Calculation") && context == 1) {
			String[] access = { "None", "View", "Modify", "Unlimited" };
			return this.createList(access);
		}
		return this.getStandardSecurityLevels();
	}

	/**
	 * Fills all ten slots with the id of the first level offered for that context. For "Report":
	 * context 0 gives No (1), context 1 gives None (0), context 2 gives No (1), and contexts 3 to
	 * 9 fall back to the standard list, whose first level is None (0). The result is
	 * [1,0,1,0,0,0,0,0,0,0].
	 */
	public int[] createDefaultContextSecLevels(String objectType) {
		int[] contextLevels = new int[10];
		for (int i = 0; i < contextLevels.length; i++) {
			Vector<LocalId> availableLevels = this
					.getSecurityLevelsForObjectTypeContext(objectType, i);
			// An empty level list, as for Tree context 4, leaves the slot at its initial 0.
			if (availableLevels.size() > 0) {
				contextLevels[i] = availableLevels.get(0).getId();
			}
		}
		return contextLevels;
	}

	public Secureable getSecurableForObjectType(String type) {
		return com.zalvorio.ClientServer.Utilities.SecurityUtilities
				.getSecurableForObjectType(type);
	}

	/**
	 * Looks the id up through indexOf, using a probe that carries only the id, so the result
	 * depends on LocalId equality matching the probe to a stored level. When nothing matches, the
	 * probe itself is returned with its empty label.
	 */
	public LocalId getDescriptionForSecurityLevel(int level) {
		LocalId probe = new LocalId(application, level, "");
		int i = allLevels.indexOf(probe);
		if (i >= 0)
			return allLevels.elementAt(i);
		return probe;
	}

	public Vector<LocalId> getStandardSecurityLevels() {
		String[] access = { "None", "View", "Modify", "Add", "Unlimited" };
		return this.createList(access);
	}

	public Vector<LocalId> getYesNoSecurityLevels() {
		String[] access = { "No", "Yes" };
		return this.createList(access);
	}

	/**
	 * Returns an empty list; callers must handle a size of 0.
	 */
	public Vector<LocalId> getNASecurityLevels() {
		return new Vector<LocalId>();
	}

	/**
	 * Skips null and blank labels. Each other label becomes the matching entry from allLevels, so
	 * the result holds the same LocalId objects as the master list. A label with no match appears
	 * as an id -1 "<Error>" entry rather than being dropped.
	 */
	public Vector<LocalId> createList(String[] access) {
		Vector<LocalId> accessList = new Vector<LocalId>();
		for (int i = 0; i < access.length; i++) {
			if (access[i] == null || access[i].trim().length() == 0)
				continue;
			accessList.addElement(findLevel(access[i]));
		}
		return accessList;
	}

	/**
	 * Compares each level's standard string with the label exactly, so case matters. The first
	 * match is returned.
	 */
	private LocalId findLevel(String label) {
		for (LocalId candidate : allLevels) {
			if (candidate.getStandardString().equals(label)) {
				return candidate;
			}
		}
		return new LocalId(application, -1, "<Error>");
	}

	/**
	 * Searches the list with a probe that holds the role and object and null levels, relying on
	 * ObjectSecurity equality to find the stored entry. It returns that stored entry, not the
	 * probe. It returns null if any argument is null or nothing matches.
	 */
	public ObjectSecurity getRoleSecurity(Secureable secureable, Role role,
			Vector<ObjectSecurity> roleSecurities) {
		if (secureable != null && role != null && roleSecurities != null) {
			ObjectSecurity objectSecurity = new ObjectSecurity(role, secureable,
					null);
			int i = roleSecurities.indexOf(objectSecurity);
			if (i >= 0)
				return roleSecurities.elementAt(i);
		}
		return null;
	}

	/**
	 * Uses the object's own list of role entries as the list to search.
	 */
	public ObjectSecurity getRoleSecurity(Secureable secureable, Role role) {
		if (secureable != null && role != null) {
			return this.getRoleSecurity(secureable, role, secureable
					.getRoleSecurity());
		} else {
			return null;
		}
	}

	/**
	 * Merges every role the user holds into one record, keeping the highest level per context. For
	 * example, role entries [1,0,2,...] and [0,4,1,...] give [1,4,2,...]. User role rows for other
	 * users are skipped, and so are roles that have no entry on this object. It returns null when
	 * no role contributes.
	 */
	public ObjectSecurity getRoleSecurityForUser(Secureable secureable,
			User user, Vector<ObjectSecurity> roleSecurities,
			Vector<UserRole> userRoles) {
		if (secureable == null || user == null || roleSecurities == null
				|| userRoles == null)
			return null;
		// The slots start at 0, so a level below 0 in a role entry never replaces the starting
		// value.
		int[] accumulatedLevels = new int[10];
		ObjectSecurity accumulatedObjectSecurity = new ObjectSecurity(user,
				secureable, accumulatedLevels);
		int noRolesFound = 0;
		for (UserRole ur : userRoles) {// for each user role...
			if (!ur.getUser().equals(user)) {// if the user roles user isn't a match
				continue;// go to the next user role
			}
			ObjectSecurity os = this.getRoleSecurity(secureable, ur.getRole(),
					roleSecurities);
			if (os == null) {// can't find a role security for the user role
				continue;
			}
			// Reads slots 0 to 9 directly, so every matched role entry needs at least ten levels
			// or this throws ArrayIndexOutOfBoundsException.
			for (int i = 0; i <= 9; i++) {
				if (os.getContextSecLevels()[i] > accumulatedLevels[i]) {
					accumulatedLevels[i] = os.getContextSecLevels()[i];
				}
			}
			noRolesFound++;
		}
		// A count of zero means the accumulated record holds only the starting zeros, so null is
		// returned instead, and callers can tell "no role applies" from "all levels 0".
		if (noRolesFound == 0) {
			return null;
		} else {
			return accumulatedObjectSecurity;
		}
	}

	/**
	 * Does the same merge as getRoleSecurityForUser, but takes each role's defaults for the
	 * object's type instead of entries on the object itself.
	 */
	public ObjectSecurity getRoleDefaultsSecurityForUser(Secureable secureable,
			User user, Vector<UserRole> userRoles) {
		if (secureable == null || user == null || userRoles == null)
			return null;
		int[] accumulatedLevels = new int[10];
		ObjectSecurity accumulatedObjectSecurity = new ObjectSecurity(user,
				secureable, accumulatedLevels);
		int noRolesFound = 0;
		for (UserRole ur : userRoles) {// for each user role...
			if (!ur.getUser().equals(user)) {// if the user roles user isn't a match
				continue;// go to the next user role
			}
			// Looks the defaults up by object type only, so the object's own role entries play no
			// part here.
			ObjectSecurity os = ur.getRole().getDefaultsForObjectType(
					secureable.getObjectType());
			if (os == null) {// can't find a role security for the user role
				continue;
			}
			for (int i = 0; i <= 9; i++) {
				if (os.getContextSecLevels()[i] > accumulatedLevels[i]) {
					accumulatedLevels[i] = os.getContextSecLevels()[i];
				}
			}
			noRolesFound++;
		}
		if (noRolesFound == 0) {
			return null;
		} else {
			return accumulatedObjectSecurity;
		}
	}

	/**
	 * Finds the user's own entry in the list by equality with a probe that has null levels. It
	 * returns null if any argument is null or nothing matches.
	 */
	public ObjectSecurity getUserSecurity(Secureable secureable, User user,
			Vector<ObjectSecurity> userSecurities) {
		if (secureable != null && user != null && userSecurities != null) {
			ObjectSecurity objectSecurity = new ObjectSecurity(user, secureable,
					null);
			int i = userSecurities.indexOf(objectSecurity);
			if (i >= 0)
				return userSecurities.elementAt(i);
		}
		return null;
	}

	/**
	 * Uses the object's own list of user entries as the list to search.
	 */
	public ObjectSecurity getUserSecurity(Secureable secureable, User user) {
		if (secureable != null && user != null) {
			return this.getUserSecurity(secureable, user, secureable
					.getUserSecurity());
		} else {
			return null;
		}
	}

	/**
	 * Resolves access in order of precedence: the user's own entry on the object, then the merge
	 * of the user's roles on the object, then the merge of the user's roles on a default object of
	 * the same type, taken from defaultRoleSecurities. The first non-null result wins, so a user
	 * entry overrides any role levels, even lower ones. A null object gives null.
	 */
	public ObjectSecurity getUserSecurity(Secureable secureable, User user,
			Vector<UserRole> userRoles, Vector<ObjectSecurity> defaultRoleSecurities) {
		ObjectSecurity sec;
		sec = this.getUserSecurity(secureable, user);
		if (sec == null) {
			sec = this.getRoleSecurityForUser(secureable, user,
					secureable == null ? null : secureable.getRoleSecurity(),
					userRoles);
			if (sec == null && secureable != null) {
				// Builds a fresh object of the same type from the shared client-server utility and
				// sets its id to "<Default>". This gives a lookup key that stands for the whole
				// type rather than this instance.
				Secureable defaultSecureable = com.zalvorio.ClientServer.Utilities.SecurityUtilities
						.getSecurableForObjectType(secureable.getObjectType());
				defaultSecureable.setObjectId("<Default>");
				sec = this.getRoleSecurityForUser(defaultSecureable, user,
						defaultRoleSecurities, userRoles);
			}
		}
		return sec;
	}

	/**
	 * Returns the resolved level for one context, or -1 when no security applies or the context
	 * index is at or beyond the number of slots.
	 */
	public int getUserSecurityForContext(Secureable secureable, User user,
			Vector<UserRole> userRoles,
			Vector<ObjectSecurity> defaultRoleSecurities, int context) {
		ObjectSecurity sec = this.getUserSecurity(secureable, user, userRoles,
				defaultRoleSecurities);
		if (sec == null || context >= sec.getContextSecLevels().length) {
			return -1;
		} else {
			return sec.getContextSecLevel(context);
		}
	}

}
