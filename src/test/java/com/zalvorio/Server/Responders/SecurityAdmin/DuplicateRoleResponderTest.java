package com.zalvorio.Server.Responders.SecurityAdmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.SecurityAdmin.Role;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Interfaces.Secureable;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.ClientServer.RequestResponse.SecurityAdmin.DuplicateRoleRequest;
import com.zalvorio.ClientServer.RequestResponse.SecurityAdmin.DuplicateRoleResponse;
import com.zalvorio.ClientServer.RequestResponse.SecurityAdmin.GetRoleObjectsRequest;
import com.zalvorio.ClientServer.RequestResponse.SecurityAdmin.GetRoleObjectsResponse;
import com.zalvorio.ClientServer.RequestResponse.SecurityAdmin.GetUserObjectsRequest;
import com.zalvorio.ClientServer.RequestResponse.SecurityAdmin.GetUserObjectsResponse;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBConnectionTest;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Locale;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Security admin's Role Management duplicates a role (db/security_admin_more.sql): the new role
 * stands with the source role's defaults and levels on objects and element items, and the
 * Role / Object and User / Object tabs then list the secured objects with the levels of both
 * roles (SECURITY_GET_OBJECTS). The server starts as in DBConnectionTest.
 */
public class DuplicateRoleResponderTest {

	private static final String URL = System.getProperty("fmw.db.url", "jdbc:postgresql://127.0.0.1:5432/fmw");
	private static final String SOURCE = "JUNIT DUP SOURCE";
	private static final String COPY = "JUNIT DUP COPY";
	private static final String REPORT = "JUNIT DUP REPORT";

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

	private static Secureable report(Vector<Secureable> objects) {
		for (Secureable s : objects)
			if (s.getObjectType().equals("Report") && s.getObjectId().equals(REPORT))
				return s;
		return null;
	}

	private static int level(Vector<ObjectSecurity> security, String id, int context) {
		for (ObjectSecurity os : security)
			if (os.getUserOrRoleId().getId().equals(id))
				return os.getContextSecLevel(context);
		return -1;
	}

	@Test
	public void aDuplicatedRoleHasTheSourcesLevelsAndIsListedOnItsObjects() throws Exception {
		Application application = Application.getInstance();
		DBConnection connection = application.createConnection();
		connection.setAutoCommit(true);
		Session session = new Session(1, application.getUserWithPassword(new User("ADMIN", "")));
		try {
			sql("insert into security_roles values ('" + SOURCE + "', 'ADMIN', now())");
			sql("insert into security_role_defaults (role_id, object_type, sec_level_0) values ('" + SOURCE + "', 'Report', 6)");
			sql("insert into security_role_objects (role_id, object_type, object_id, sec_level_2) values ('" + SOURCE + "', 'Report', '" + REPORT + "', 3)");
			sql("insert into security_role_element_items (role_id, element_id, element_item, sec_level_5) values ('" + SOURCE + "', 'JUNIT DUP EL', '100', 4)");
			sql("insert into security_user_objects (user_name, object_type, object_id, sec_level_2) values ('ADMIN', 'Report', '" + REPORT + "', 2)");

			Response duplicated = new DuplicateRoleResponder().processRequest(new DuplicateRoleRequest(new Role(SOURCE),
					new Role(COPY)), application, connection, Locale.US, session);
			assertTrue(duplicated.toString(), duplicated instanceof DuplicateRoleResponse);
			assertEquals("ADMIN", first("select who_last_updated from security_roles where role_id = '" + COPY + "'"));
			assertEquals("6", first("select sec_level_0 from security_role_defaults where role_id = '" + COPY + "' and object_type = 'Report'"));
			assertEquals("4", first("select sec_level_5 from security_role_element_items where role_id = '" + COPY + "' and element_item = '100'"));

			GetRoleObjectsResponse roles = (GetRoleObjectsResponse)new GetRoleObjectsResponder().processRequest(
					new GetRoleObjectsRequest(), application, connection, Locale.US, session);
			Secureable listed = report(roles.getRoleObjectSet().getSecuredObjects());
			assertNotNull("the report is a secured object", listed);
			assertEquals(3, level(listed.getRoleSecurity(), SOURCE, 2));
			assertEquals(3, level(listed.getRoleSecurity(), COPY, 2));
			assertEquals(2, level(listed.getUserSecurity(), "ADMIN", 2));

			GetUserObjectsResponse users = (GetUserObjectsResponse)new GetUserObjectsResponder().processRequest(
					new GetUserObjectsRequest(), application, connection, Locale.US, session);
			assertNotNull(report(users.getUserObjectSet().getSecuredObjects()));
		} finally {
			for (String table : new String[] {"security_role_defaults", "security_role_objects", "security_role_element_items", "security_roles"})
				sql("delete from " + table + " where role_id in ('" + SOURCE + "', '" + COPY + "')");
			sql("delete from security_user_objects where object_id = '" + REPORT + "'");
			connection.close();
		}
	}
}
