package com.zalvorio.Server.Responders.ModelAdmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassKey;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Dependency;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.ElementSet;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Interfaces.ErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Classes.DeleteClassRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Classes.GetClassesRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Classes.GetClassesResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Classes.UpdateClassRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Elements.DeleteElementRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Elements.GetElementsRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Elements.GetElementsResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Elements.UpdateElementRequest;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBConnectionTest;
import com.zalvorio.Server.Responders.ModelAdmin.Classes.DeleteClassResponder;
import com.zalvorio.Server.Responders.ModelAdmin.Classes.GetClassesResponder;
import com.zalvorio.Server.Responders.ModelAdmin.Classes.UpdateClassResponder;
import com.zalvorio.Server.Responders.ModelAdmin.Elements.DeleteElementResponder;
import com.zalvorio.Server.Responders.ModelAdmin.Elements.GetElementsResponder;
import com.zalvorio.Server.Responders.ModelAdmin.Elements.UpdateElementResponder;
import com.zalvorio.Server.Responders.Responder;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Model admin's Dependencies tabs and delete guards (db/views_dependencies.sql): as ADMIN an element
 * is saved and a class keyed on it, both through the responders; the element then lists the class
 * as a critical use and the class the element as what it depends on, the element's delete leaves
 * it in place, and once the class is deleted the element's delete removes it. The server starts
 * as in DBConnectionTest; the rows are removed at the end.
 */
public class DependenciesResponderTest {

	private static final String URL = System.getProperty("fmw.db.url", "jdbc:postgresql://127.0.0.1:5432/fmw");
	private static final String EL = "JUNIT DEP ELEMENT";
	private static final String CL = "JUNIT DEP CLASS";

	@BeforeClass
	public static void startServer() throws Exception {
		DBConnectionTest.startServer();
		DBConnectionTest.cleanUp();
	}

	@Test
	public void aClassKeyIsADependencyOfItsElementThatGuardsTheElementsDelete() throws Exception {
		Application application = Application.getInstance();
		DBConnection connection = application.createConnection();
		connection.setAutoCommit(false);
		User admin = application.getUserNoPassword(new User("ADMIN", ""));
		Session session = new Session(1, admin);
		int[] levels = { 6, 7, 6, 7, 7, 7, 7, 7, 7, 0 };
		try {
			clean();
			Element element = new Element(EL);
			element.setMaxLength(10);
			element.getUserSecurity().addElement(new ObjectSecurity(admin, element, levels));
			run(new UpdateElementResponder(), new UpdateElementRequest(element), application, connection, session);
			ClassOutline co = new ClassOutline(CL);
			co.getClassKeys().addElement(new ClassKey(co, element.cloneStripped(), 0));
			co.getUserSecurity().addElement(new ObjectSecurity(admin, co, levels));
			run(new UpdateClassResponder(), new UpdateClassRequest(co), application, connection, session);

			Element used = element(application, connection, session);
			assertTrue(used.isCriticalDependencies());
			assertTrue(used.getDependencies().contains(new Dependency(Dependency.DEPENDENT_ON_THIS, "Class", CL, true)));
			List<ClassOutline> classes = ((GetClassesResponse)run(new GetClassesResponder(), new GetClassesRequest(),
					application, connection, session)).getClassSet().getAllClasses();
			ClassOutline keyed = classes.get(classes.indexOf(new ClassOutline(CL)));
			assertTrue(keyed.getDependencies().contains(new Dependency(Dependency.DEPENDENT_THIS_ON, "Element", EL, false)));

			run(new DeleteElementResponder(), new DeleteElementRequest(element), application, connection, session);
			assertTrue("the class's key keeps the element", element(application, connection, session) != null);
			run(new DeleteClassResponder(), new DeleteClassRequest(co), application, connection, session);
			assertFalse(element(application, connection, session).isCriticalDependencies());
			run(new DeleteElementResponder(), new DeleteElementRequest(element), application, connection, session);
			assertEquals(null, element(application, connection, session));
		} finally {
			connection.rollback();
			connection.close();
			clean();
		}
	}

	/** Runs the request as the server runs a batch's request, committing after it. */
	private static Response run(Responder responder, Request request, Application application, DBConnection connection,
			Session session) throws Exception {
		Response response = responder.processRequest(request, application, connection, Locale.US, session);
		assertFalse(response.toString(), response instanceof ErrorResponse);
		connection.commit();
		return response;
	}

	/** The test's element as the Elements list gives it, or null. */
	private static Element element(Application application, DBConnection connection, Session session) throws Exception {
		ElementSet set = ((GetElementsResponse)run(new GetElementsResponder(), new GetElementsRequest(), application,
				connection, session)).getElementSet();
		int i = set.getElements().indexOf(new Element(EL));
		return i < 0 ? null : set.getElements().get(i);
	}

	/** Removes the rows of this test (and any left by an earlier run). */
	private static void clean() throws Exception {
		Connection c = DriverManager.getConnection(URL, "postgres", "");
		try {
			Statement s = c.createStatement();
			s.execute("delete from class_keys where class_id = '" + CL + "'");
			s.execute("delete from classes where class_id = '" + CL + "'");
			s.execute("delete from elements where element_id = '" + EL + "'");
			s.execute("delete from security_user_objects where object_id in ('" + EL + "', '" + CL + "')");
		} finally {
			c.close();
		}
	}
}
