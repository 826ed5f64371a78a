package com.zalvorio.Server.Responders.SecurityAdmin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.SecurityAdmin.Role;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Interfaces.SecurityEntity;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.ClientServer.RequestResponse.SecurityAdmin.GetElementItemSecurityByUserRoleRequest;
import com.zalvorio.ClientServer.RequestResponse.SecurityAdmin.GetElementItemSecurityByUserRoleResponse;
import com.zalvorio.ClientServer.RequestResponse.SecurityAdmin.UpdateUserOrRoleElementItemsRequest;
import com.zalvorio.ClientServer.RequestResponse.SecurityAdmin.UpdateUserOrRoleElementItemsResponse;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBConnectionTest;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Locale;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Security admin's element item screens (db/security_admin.sql): a role's and a user's levels on
 * an item are saved as Role / Element Items Security and Element Items / User Security save them,
 * read back as the screens load them, and deleted by a save that lists them for deletion. The
 * server starts as in DBConnectionTest; the rows are removed at the end.
 */
public class ElementItemSecurityResponderTest {

	private static final String URL = System.getProperty("fmw.db.url", "jdbc:postgresql://127.0.0.1:5432/fmw");
	private static final String EL = "JUNIT EIS ELEMENT";

	@BeforeClass
	public static void startServer() throws Exception {
		DBConnectionTest.startServer();
		DBConnectionTest.cleanUp();
	}

	@Test
	public void aRolesAndAUsersItemLevelsAreSavedReadAndDeleted() throws Exception {
		Application application = Application.getInstance();
		DBConnection connection = application.createConnection();
		connection.setAutoCommit(true);
		User admin = application.getUserNoPassword(new User("ADMIN", ""));
		Session session = new Session(1, admin);
		Element element = new Element(EL);
		int[] levels = { 0, 0, 0, 7, 4, 2, 0, 0, 0, 0 };
		try {
			ObjectSecurity role = new ObjectSecurity(new Role("JUNIT EIS ROLE"), new ElementItem(element, "100"), levels);
			ObjectSecurity user = new ObjectSecurity(admin, new ElementItem(element, "200"), levels);
			save(application, connection, session, role, null, false);
			save(application, connection, session, user, null, true);

			Vector<ObjectSecurity> read = read(application, connection, session, role.getUserOrRoleId(), element);
			assertEquals(1, read.size());
			assertEquals("100", ((ElementItem)read.get(0).getSecurable()).getElementItem());
			assertArrayEquals(levels, read.get(0).getContextSecLevels());
			read = read(application, connection, session, admin, element);
			assertEquals(1, read.size());
			assertEquals("200", ((ElementItem)read.get(0).getSecurable()).getElementItem());
			assertEquals(2, read.get(0).getContextSecLevel(5));

			save(application, connection, session, null, role, false);
			save(application, connection, session, null, user, true);
			assertTrue(read(application, connection, session, role.getUserOrRoleId(), element).isEmpty());
			assertTrue(read(application, connection, session, admin, element).isEmpty());
		} finally {
			Connection c = DriverManager.getConnection(URL, "postgres", "");
			c.createStatement().execute("delete from security_role_element_items where element_id = '" + EL + "'");
			c.createStatement().execute("delete from security_user_element_items where element_id = '" + EL + "'");
			c.close();
			connection.close();
		}
	}

	private static void save(Application application, DBConnection connection, Session session, ObjectSecurity changed,
			ObjectSecurity deleted, boolean isUser) throws Exception {
		Vector<ObjectSecurity> changes = new Vector<ObjectSecurity>();
		Vector<ObjectSecurity> deletes = new Vector<ObjectSecurity>();
		if (changed != null) changes.add(changed);
		if (deleted != null) deletes.add(deleted);
		Response saved = new UpdateUserOrRoleElementItemsResponder().processRequest(new UpdateUserOrRoleElementItemsRequest(
				changes, deletes, isUser), application, connection, Locale.US, session);
		assertTrue(saved.toString(), saved instanceof UpdateUserOrRoleElementItemsResponse);
	}

	private static Vector<ObjectSecurity> read(Application application, DBConnection connection, Session session,
			SecurityEntity userOrRole, Element element) throws Exception {
		Response response = new GetElementItemSecurityByUserRoleResponder().processRequest(
				new GetElementItemSecurityByUserRoleRequest(userOrRole, element), application, connection, Locale.US, session);
		assertTrue(response.toString(), response instanceof GetElementItemSecurityByUserRoleResponse);
		return ((GetElementItemSecurityByUserRoleResponse)response).getElementItemSecurities();
	}
}
