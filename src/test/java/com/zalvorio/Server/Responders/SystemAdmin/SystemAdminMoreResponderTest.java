package com.zalvorio.Server.Responders.SystemAdmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalvorio.ClientServer.Data.Locale.LocaleString;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.UserPeriod;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Data.SystemAdmin.AppModule;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Tasks.GetUserCurrentPeriodsRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Tasks.GetUserCurrentPeriodsResponse;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.ClientServer.RequestResponse.Session.DeleteLoggedSessionRequest;
import com.zalvorio.ClientServer.RequestResponse.Session.GetSessionsRequest;
import com.zalvorio.ClientServer.RequestResponse.Session.GetSessionsResponse;
import com.zalvorio.ClientServer.RequestResponse.SystemAdmin.DeleteLocaleStringRequest;
import com.zalvorio.ClientServer.RequestResponse.SystemAdmin.DeleteUserRequest;
import com.zalvorio.ClientServer.RequestResponse.SystemAdmin.DeleteUserResponse;
import com.zalvorio.ClientServer.RequestResponse.SystemAdmin.DuplicateUserRequest;
import com.zalvorio.ClientServer.RequestResponse.SystemAdmin.DuplicateUserResponse;
import com.zalvorio.ClientServer.RequestResponse.SystemAdmin.UpdateAvailableAppModulesRequest;
import com.zalvorio.ClientServer.RequestResponse.SystemAdmin.UpdateLocaleStringRequest;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBConnectionTest;
import com.zalvorio.Server.Responders.ModelAdmin.Tasks.GetUserCurrentPeriodsResponder;
import com.zalvorio.Server.Responders.Session.DeleteLoggedSessionResponder;
import com.zalvorio.Server.Responders.Session.GetSessionsResponder;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * System admin's remaining jobs on the server (db/security_admin_more.sql): a user's security
 * duplicated to a new user and that user deleted, a module made unavailable and available again,
 * a locale text saved, changed and deleted, an ended session logged, listed and deleted, and a
 * user's current periods read. With no licence no named user may be added, so the duplicate's
 * responder refuses and the test writes the users and duplicates behind that check, as
 * UsersResponderTest does. The server starts as in DBConnectionTest.
 */
public class SystemAdminMoreResponderTest {

	private static final String URL = System.getProperty("fmw.db.url", "jdbc:postgresql://127.0.0.1:5432/fmw");
	private static final String SOURCE = "JUNIT SYS SOURCE";
	private static final String COPY = "JUNIT SYS COPY";
	private static final String ROLE = "JUNIT SYS ROLE";

	@BeforeClass
	public static void startServer() throws Exception {
		DBConnectionTest.startServer();
		DBConnectionTest.cleanUp();
	}

	private static void sql(String statement) throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "postgres", "")) {
			c.createStatement().execute(statement);
		}
	}

	private static String first(String query) throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "postgres", "")) {
			ResultSet rs = c.createStatement().executeQuery(query);
			return rs.next() ? rs.getString(1) : null;
		}
	}

	private static Session admin(Application application) {
		return new Session(1, application.getUserWithPassword(new User("ADMIN", "")));
	}

	@Test
	public void aUsersSecurityIsDuplicatedAndTheCopyDeletedWithIt() throws Exception {
		Application application = Application.getInstance();
		DBConnection connection = application.createConnection();
		connection.setAutoCommit(true);
		User source = new User(SOURCE, "pw", new Date(), true, User.MAJOR_ROLE_PLANNER, "Source", "");
		User copy = new User(COPY, "pw", new Date(), true, User.MAJOR_ROLE_PLANNER, "Copy", "");
		try {
			application.getCoreDataSource().updateUser(application, connection, source, true);
			sql("insert into security_roles values ('" + ROLE + "', 'ADMIN', now())");
			sql("insert into security_user_roles values ('" + SOURCE + "', '" + ROLE + "')");
			sql("insert into security_user_objects (user_name, object_type, object_id, sec_level_2) values ('" + SOURCE + "', 'Report', 'JUNIT SYS REPORT', 3)");
			sql("insert into security_user_element_items (user_name, element_id, element_item, sec_level_4) values ('" + SOURCE + "', 'JUNIT SYS EL', '100', 2)");

			DuplicateUserResponse refused = (DuplicateUserResponse)new DuplicateUserResponder().processRequest(
					new DuplicateUserRequest(source, copy), application, connection, Locale.US, admin(application));
			assertFalse("no licence: no named user may be added", refused.isDone());
			application.getCoreDataSource().updateUser(application, connection, copy, true);
			application.getCoreDataSource().duplicateUserSecurity(application, connection, source, copy);
			assertEquals(ROLE, first("select role_id from security_user_roles where user_name = '" + COPY + "'"));
			assertEquals("3", first("select sec_level_2 from security_user_objects where user_name = '" + COPY + "' and object_id = 'JUNIT SYS REPORT'"));
			assertEquals("2", first("select sec_level_4 from security_user_element_items where user_name = '" + COPY + "' and element_item = '100'"));

			application.loadUserList(connection);
			Response deleted = new DeleteUserResponder().processRequest(new DeleteUserRequest(copy), application,
					connection, Locale.US, admin(application));
			assertTrue(deleted.toString(), deleted instanceof DeleteUserResponse);
			assertFalse(application.getUserList().contains(copy));
			for (String table : new String[] {"security_users", "security_user_roles", "security_user_objects", "security_user_element_items"})
				assertEquals(table, "0", first("select count(*) from " + table + " where user_name = '" + COPY + "'"));
			assertEquals("the source keeps its own", ROLE, first("select role_id from security_user_roles where user_name = '" + SOURCE + "'"));
		} finally {
			for (String user : new String[] {SOURCE, COPY})
				for (String table : new String[] {"security_user_roles", "security_user_objects", "security_user_element_items", "security_users"})
					sql("delete from " + table + " where user_name = '" + user + "'");
			sql("delete from security_roles where role_id = '" + ROLE + "'");
			application.loadUserList(connection);
			connection.close();
		}
	}

	@Test
	public void aModuleIsMadeUnavailableAndAvailableAgain() throws Exception {
		Application application = Application.getInstance();
		DBConnection connection = application.createConnection();
		connection.setAutoCommit(true);
		try {
			// module 10 is given to ADMIN, so its row stays while its flag changes
			new UpdateAvailableAppModulesResponder().processRequest(new UpdateAvailableAppModulesRequest(
					new AppModule(10, "Requests", false)), application, connection, Locale.US, admin(application));
			assertEquals("N", first("select is_available from system_available_apps where app_id = 10"));
			assertEquals("10", first("select app_id from security_user_apps where user_name = 'ADMIN' and app_id = 10"));
			new UpdateAvailableAppModulesResponder().processRequest(new UpdateAvailableAppModulesRequest(
					new AppModule(10, "Requests", true)), application, connection, Locale.US, admin(application));
			assertEquals("Y", first("select is_available from system_available_apps where app_id = 10"));
			assertEquals("Requests", first("select app_name from system_available_apps where app_id = 10"));
		} finally {
			sql("update system_available_apps set is_available = 'Y', app_name = 'Requests' where app_id = 10");
			connection.close();
		}
	}

	@Test
	public void aLocaleTextIsSavedChangedAndDeleted() throws Exception {
		Application application = Application.getInstance();
		DBConnection connection = application.createConnection();
		connection.setAutoCommit(true);
		String key = "JUNIT-SYS-TEXT";
		try {
			new UpdateLocaleStringResponder().processRequest(new UpdateLocaleStringRequest(
					new LocaleString(key, Locale.US, "first", null)), application, connection, Locale.US, admin(application));
			new UpdateLocaleStringResponder().processRequest(new UpdateLocaleStringRequest(
					new LocaleString(key, Locale.US, "second", "")), application, connection, Locale.US, admin(application));
			assertEquals("1", first("select count(*) from system_messages where message_key = '" + key + "'"));
			assertEquals("second", first("select local_string from system_messages where message_key = '" + key + "' and language = 'en' and country = 'US'"));
			assertEquals("second", application.getLocaleManager().getLocaleString(key, Locale.US));

			new DeleteLocaleStringResponder().processRequest(new DeleteLocaleStringRequest(
					new LocaleString(key, Locale.US, "second", "")), application, connection, Locale.US, admin(application));
			assertNull(first("select local_string from system_messages where message_key = '" + key + "'"));
		} finally {
			sql("delete from system_messages where message_key = '" + key + "'");
			connection.close();
		}
	}

	@Test
	public void anEndedSessionIsLoggedListedAndDeleted() throws Exception {
		Application application = Application.getInstance();
		DBConnection connection = application.createConnection();
		User admin = application.getUserWithPassword(new User("ADMIN", ""));
		Session ended = new Session(987654, admin);
		ended.setDateCreated(new Date(1700000000123L));
		ended.setDateRemoved(new Date(1700000600456L));
		try {
			Vector<Session> sessions = new Vector<Session>();
			sessions.add(ended);
			application.getCoreDataSource().logSessions(application, connection, sessions);
			assertTrue(ended.isWrittenToLog());

			GetSessionsResponse listed = (GetSessionsResponse)new GetSessionsResponder().processRequest(
					new GetSessionsRequest(), application, connection, Locale.US, admin(application));
			int i = listed.getSessions().indexOf(ended);
			assertTrue("the logged session is listed", i >= 0);
			Session read = (Session)listed.getSessions().get(i);
			assertEquals(ended.getDateCreated(), read.getDateCreated());
			assertEquals(ended.getDateRemoved(), read.getDateRemoved());
			assertFalse(read.isActive());

			new DeleteLoggedSessionResponder().processRequest(new DeleteLoggedSessionRequest(read), application,
					connection, Locale.US, admin(application));
			listed = (GetSessionsResponse)new GetSessionsResponder().processRequest(new GetSessionsRequest(),
					application, connection, Locale.US, admin(application));
			assertFalse(listed.getSessions().contains(ended));
		} finally {
			connection.close();
			sql("delete from system_session_log where session_no = 987654");
		}
	}

	@Test
	public void aUsersCurrentPeriodsAreRead() throws Exception {
		Application application = Application.getInstance();
		DBConnection connection = application.createConnection();
		connection.setAutoCommit(true);
		try {
			sql("insert into user_current_periods values ('JUNIT SYS CLASS B', '" + SOURCE + "', 4), ('JUNIT SYS CLASS A', '" + SOURCE + "', 2), ('JUNIT SYS CLASS A', 'ADMIN', 7)");
			Response read = new GetUserCurrentPeriodsResponder().processRequest(new GetUserCurrentPeriodsRequest(
					new User(SOURCE, "")), application, connection, Locale.US, admin(application));
			Vector<UserPeriod> periods = ((GetUserCurrentPeriodsResponse)read).getUserCurrentPeriods();
			assertEquals(2, periods.size());
			assertEquals("JUNIT SYS CLASS A", periods.get(0).getClassId());
			assertEquals(2, periods.get(0).getPhysicalColNo());
			assertEquals(SOURCE, periods.get(0).getUserName());
			assertEquals(4, periods.get(1).getPhysicalColNo());
		} finally {
			sql("delete from user_current_periods where class_id like 'JUNIT SYS CLASS%'");
			connection.close();
		}
	}
}
