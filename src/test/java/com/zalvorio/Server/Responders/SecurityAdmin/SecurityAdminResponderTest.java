package com.zalvorio.Server.Responders.SecurityAdmin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalvorio.Client.Modules.InProcessClient;
import com.zalvorio.Client.Modules.SecurityAdmin.SecurityAdminDataModel;
import com.zalvorio.ClientServer.Data.Locking.UsersComponentLock;
import com.zalvorio.ClientServer.Data.Reporting.Report;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.SecurityAdmin.Role;
import com.zalvorio.ClientServer.Data.SecurityAdmin.UserRole;
import com.zalvorio.ClientServer.Data.SecurityAdmin.UserRoleSet;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.RequestResponse.SecurityAdmin.GetRolesRequest;
import com.zalvorio.ClientServer.RequestResponse.SecurityAdmin.GetRolesResponse;
import com.zalvorio.ClientServer.RequestResponse.SecurityAdmin.GetUserRolesRequest;
import com.zalvorio.ClientServer.RequestResponse.SecurityAdmin.GetUserRolesResponse;
import com.zalvorio.ClientServer.RequestResponse.SecurityAdmin.UpdateRolesRequest;
import com.zalvorio.ClientServer.RequestResponse.SecurityAdmin.UpdateRolesResponse;
import com.zalvorio.ClientServer.RequestResponse.SecurityAdmin.UpdateUserRolesRequest;
import com.zalvorio.ClientServer.RequestResponse.SecurityAdmin.UpdateUserRolesResponse;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.ClientServer.RequestResponse.SystemAdmin.GetUsersRequest;
import com.zalvorio.ClientServer.RequestResponse.SystemAdmin.GetUsersResponse;
import com.zalvorio.ClientServer.RequestResponse.SystemAdmin.UpdateUserRequest;
import com.zalvorio.ClientServer.RequestResponse.SystemAdmin.UpdateUserResponse;
import com.zalvorio.ClientServer.Utilities.SecurityUtilities;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBConnectionTest;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.SecurityMethods;
import com.zalvorio.Server.Responders.SystemAdmin.GetUsersResponder;
import com.zalvorio.Server.Responders.SystemAdmin.UpdateUserResponder;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Security admin module's central job on the server (db/security_admin.sql): as ADMIN, a role
 * is created with default levels on reports and saved as Role Management saves it, a planner is
 * given the role as User / Role Relationships saves it, both are read back, and the planner's
 * rights on a report then follow from the role (SecurityMethods.getObjectSecurityForUser), also
 * after the role's levels change and not after the role is deleted. With no licence no named
 * user may be added, so the planner is written behind that check, as UsersResponderTest does. The
 * server starts as in DBConnectionTest.
 */
public class SecurityAdminResponderTest {

	private static final String USER = "JUNIT SECADMIN";
	private static final String ROLE = "JUNIT ROLE";

	@BeforeClass
	public static void startServer() throws Exception {
		DBConnectionTest.startServer();
		DBConnectionTest.cleanUp();
	}

	@Test
	public void aUsersRightsOnAReportFollowFromTheRoleGivenToIt() throws Exception {
		Application application = Application.getInstance();
		DBConnection connection = application.createConnection();
		connection.setAutoCommit(true);
		User admin = application.getUserWithPassword(new User("ADMIN", ""));
		Session session = new Session(1, admin);
		User planner = new User(USER, "pw", new Date(), true, User.MAJOR_ROLE_PLANNER, "JUnit", "junit@example.com");
		Report report = new Report("JUNIT SECURED REPORT");
		try {
			UpdateUserResponse refused = (UpdateUserResponse)new UpdateUserResponder().processRequest(
					new UpdateUserRequest(planner), application, connection, Locale.US, session);
			assertFalse("no licence: no named user may be added", refused.isUpdatedOK());
			application.getCoreDataSource().updateUser(application, connection, planner, true);
			application.loadUserList(connection);

			// entering the module: the users, with the lock of the users component
			GetUsersResponse entered = (GetUsersResponse)new GetUsersResponder().processRequest(
					new GetUsersRequest(true, true), application, connection, Locale.US, session);
			assertTrue(entered.getUsers().contains(planner));
			assertFalse("no role yet, no rights", rights(application, connection, planner, report).isValid());

			// Role Management: a new row, then its defaults on reports (create Yes, definition View,
			// execute Execute), as RolesTableModel.createRole and ContextsTableModel make them
			Role role = new Role(ROLE);
			role.setWhoLastUpdated(admin);
			role.getDefaults().add(new ObjectSecurity(role, SecurityUtilities.getSecurableForObjectType("Report"),
					new int[] {6, 2, 3}));
			role.setWhenLastUpdated(new Date());
			saveRoles(application, connection, session, role, null);
			Role read = readRole(application, connection, session);
			assertNotNull("the saved role is listed", read);
			assertEquals("ADMIN", read.getWhoLastUpdated().getUserName());
			assertArrayEquals(new int[] {6, 2, 3, 0, 0, 0, 0, 0, 0, 0},
					read.getDefaultsForObjectType("Report").getContextSecLevels());

			// User / Role Relationships: the role dropped on the user, from the set the server sent
			UserRoleSet set = ((GetUserRolesResponse)new GetUserRolesResponder().processRequest(new GetUserRolesRequest(),
					application, connection, Locale.US, session)).getUserRoleSet();
			User listedUser = set.getUsers().get(set.getUsers().indexOf(planner));
			Role listedRole = set.getRoles().get(set.getRoles().indexOf(role));
			Vector<UserRole> added = new Vector<UserRole>();
			added.add(new UserRole(listedUser, listedRole, true));
			Response given = new UpdateUserRolesResponder().processRequest(new UpdateUserRolesRequest(added,
					new Vector<UserRole>()), application, connection, Locale.US, session);
			assertTrue(given.toString(), given instanceof UpdateUserRolesResponse);
			set = ((GetUserRolesResponse)new GetUserRolesResponder().processRequest(new GetUserRolesRequest(),
					application, connection, Locale.US, session)).getUserRoleSet();
			assertTrue("the user has the role", set.getUserRoles().contains(new UserRole(planner, role)));

			ObjectSecurity os = rights(application, connection, planner, report);
			assertTrue(os.isValid());
			assertEquals(6, os.getContextSecLevel(Report.SECURITY_CONTEXT_CREATE));
			assertEquals(2, os.getContextSecLevel(Report.SECURITY_CONTEXT_DEFINITION));
			assertEquals(3, os.getContextSecLevel(Report.SECURITY_CONTEXT_EXECUTE));

			// the role saved again with definition Modify: the user's rights change with it
			read.getDefaultsForObjectType("Report").setContextSecLevel(Report.SECURITY_CONTEXT_DEFINITION, 4);
			read.setWhenLastUpdated(new Date());
			saveRoles(application, connection, session, read, null);
			assertEquals(4, readRole(application, connection, session).getDefaultsForObjectType("Report")
					.getContextSecLevel(Report.SECURITY_CONTEXT_DEFINITION));
			assertEquals(4, rights(application, connection, planner, report)
					.getContextSecLevel(Report.SECURITY_CONTEXT_DEFINITION));

			// the role deleted: gone from the list, and so are the rights it gave
			saveRoles(application, connection, session, null, read);
			assertNull(readRole(application, connection, session));
			assertFalse(rights(application, connection, planner, report).isValid());
		} finally {
			application.getLockManager().releaseLock(new UsersComponentLock(), session);
			Connection c = DriverManager.getConnection(System.getProperty("fmw.db.url",
					"jdbc:postgresql://127.0.0.1:5432/fmw"), "postgres", "");
			c.createStatement().execute("delete from security_user_roles where user_name = '" + USER
					+ "' or role_id = '" + ROLE + "'");
			c.createStatement().execute("delete from security_role_defaults where role_id = '" + ROLE + "'");
			c.createStatement().execute("delete from security_roles where role_id = '" + ROLE + "'");
			c.createStatement().execute("delete from security_users where user_name = '" + USER + "'");
			c.close();
			application.loadUserList(connection);
			connection.close();
		}
	}

	@Test
	public void theClientsSaveOfAUserRoleIsReportedDone() throws Exception {
		Application application = Application.getInstance();
		DBConnection connection = application.createConnection();
		connection.setAutoCommit(true);
		Session session = new Session(1, application.getUserWithPassword(new User("ADMIN", "")));
		Role role = new Role(ROLE);
		role.setWhoLastUpdated(session.getUser());
		try {
			saveRoles(application, connection, session, role, null);
			// User / Role Relationships as the client saves it: the role dropped on ADMIN
			SecurityAdminDataModel dm = new SecurityAdminDataModel(InProcessClient.client(application, session));
			dm.loadUserRoles();
			UserRoleSet set = dm.getUserRoleSet();
			set.getUserRoles().add(new UserRole(set.getUsers().get(set.getUsers().indexOf(session.getUser())),
					set.getRoles().get(set.getRoles().indexOf(role)), true));
			dm.setIsUserRolesUpdated(true);
			assertTrue("a save the server took is reported done", dm.saveUserRolesComponent());
		} finally {
			saveRoles(application, connection, session, null, role);
			connection.close();
		}
	}

	/** Role Management's save: the changed role, or the deleted one. */
	private static void saveRoles(Application application, DBConnection connection, Session session, Role changed,
			Role deleted) throws Exception {
		Vector<Role> changes = new Vector<Role>();
		Vector<Role> deletes = new Vector<Role>();
		if (changed != null) changes.add(changed);
		if (deleted != null) deletes.add(deleted);
		Response saved = new UpdateRolesResponder().processRequest(new UpdateRolesRequest(changes, deletes),
				application, connection, Locale.US, session);
		assertTrue(saved.toString(), saved instanceof UpdateRolesResponse);
	}

	/** The test's role as Role Management lists it on entering, or null. */
	private static Role readRole(Application application, DBConnection connection, Session session) throws Exception {
		Vector<Role> roles = ((GetRolesResponse)new GetRolesResponder().processRequest(new GetRolesRequest(),
				application, connection, Locale.US, session)).getRoles();
		int i = roles.indexOf(new Role(ROLE));
		return i < 0 ? null : roles.get(i);
	}

	private static ObjectSecurity rights(Application application, DBConnection connection, User user, Report report)
			throws Exception {
		return SecurityMethods.getObjectSecurityForUser(application, connection, user, report);
	}
}
