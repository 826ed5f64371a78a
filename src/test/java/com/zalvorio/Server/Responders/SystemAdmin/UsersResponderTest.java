package com.zalvorio.Server.Responders.SystemAdmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalvorio.ClientServer.Data.Locking.UsersComponentLock;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.RequestResponse.SystemAdmin.GetUsersRequest;
import com.zalvorio.ClientServer.RequestResponse.SystemAdmin.GetUsersResponse;
import com.zalvorio.ClientServer.RequestResponse.SystemAdmin.UpdateUserRequest;
import com.zalvorio.ClientServer.RequestResponse.SystemAdmin.UpdateUserResponse;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBConnectionTest;
import com.zalvorio.Server.Database.DBResultSet;
import com.zalvorio.Server.Database.DBRow;
import com.zalvorio.Server.Managers.SessionManager;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * System admin's Users tab on the server (db/sysadmin_users.sql): a user added as the client's
 * UpdateUserRequest adds one, listed by the responder of its GetUsersRequest, updated with a new
 * password and modules, and logged in with that password as SessionManager.createSession checks it.
 * With no licence installed no named user is allowed, so the responder refuses the new user and the
 * test then writes it through the datasource behind that check. The server starts as in
 * DBConnectionTest.
 */
public class UsersResponderTest {

	private static final String NAME = "JUNIT USERS";

	@BeforeClass
	public static void startServer() throws Exception {
		DBConnectionTest.startServer();
		DBConnectionTest.cleanUp();
	}

	@Test
	public void anAddedUserIsListedUpdatedAndLogsInWithItsNewPassword() throws Exception {
		Application application = Application.getInstance();
		DBConnection connection = application.createConnection();
		connection.setAutoCommit(true);
		Session session = new Session(1, application.getUserWithPassword(new User("ADMIN", "")));
		// as UsersTableModel.createUser makes a row: an active planner with modules 4 and 5
		User user = new User(NAME, "first", new Date(), true, User.MAJOR_ROLE_PLANNER, "JUnit", "junit@example.com");
		user.addAppArea(4, "");
		user.addAppArea(5, "");
		try {
			UpdateUserResponse refused = (UpdateUserResponse)new UpdateUserResponder().processRequest(
					new UpdateUserRequest(user), application, connection, Locale.US, session);
			assertFalse("no licence: no named user may be added", refused.isUpdatedOK());
			assertFalse(application.getUserList().contains(user));

			application.getCoreDataSource().updateUser(application, connection, user, true);
			assertEquals(Arrays.asList(4, 5), modules(connection));
			application.loadUserList(connection);

			GetUsersResponse listed = (GetUsersResponse)new GetUsersResponder().processRequest(
					new GetUsersRequest(true, true), application, connection, Locale.US, session);
			assertTrue(listed.isLocked());
			Vector<User> users = listed.getUsers();
			User found = users.elementAt(users.indexOf(user));
			assertEquals("first", found.getPassword());
			assertEquals("JUnit", found.getUserLongName());
			assertEquals(User.MAJOR_ROLE_PLANNER, found.getMajorRole());

			// the client sends back its copy of the row, edited
			User changed = new User(NAME, "");
			changed.update(found);
			changed.setPassword("second");
			changed.setUserLongName("JUnit Two");
			changed.addAppArea(6, "");
			UpdateUserResponse updated = (UpdateUserResponse)new UpdateUserResponder().processRequest(
					new UpdateUserRequest(changed), application, connection, Locale.US, session);
			assertTrue(updated.isUpdatedOK());
			assertEquals(Arrays.asList(6), modules(connection));

			// the list as the server loads it at start, and the log-in checked against it
			application.loadUserList(connection);
			assertEquals("JUnit Two", application.getUserWithPassword(user).getUserLongName());
			SessionManager.CreateSession in = application.getSessionManager().createSession(application, connection,
					NAME, "second", null, false, null, false, -1, "junit");
			assertTrue(in.sessionCreated);
			application.getSessionManager().releaseSession(in.session);
			SessionManager.CreateSession old = application.getSessionManager().createSession(application, connection,
					NAME, "first", null, false, null, false, -1, "junit");
			assertFalse(old.sessionCreated);
			assertEquals("S-0004", old.getError().getErrorNumber());
		} finally {
			application.getLockManager().releaseLock(new UsersComponentLock(), session);
			Connection c = DriverManager.getConnection(System.getProperty("fmw.db.url",
					"jdbc:postgresql://127.0.0.1:5432/fmw"), "postgres", "");
			c.createStatement().execute("delete from security_users where user_name = '" + NAME + "'");
			c.close();
			application.loadUserList(connection);
			connection.close();
		}
	}

	/** The modules stored for the user, as the server reads them before the licence filters them. */
	private static List<Integer> modules(DBConnection connection) throws Exception {
		List<Integer> ids = new ArrayList<Integer>();
		DBResultSet rs = connection.createStatement(0, "SYSTEM_USERS_AVAILABLE_APPS").execute().getResultSet(0);
		while (rs.hasMoreRows()) {
			DBRow row = rs.getNextRow();
			if (row.getField(0).getSData().equals(NAME)) ids.add(row.getField(1).getIData());
		}
		return ids;
	}
}
