package com.zalvorio.Server.Responders.ModelAdmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.ElementSet;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Interfaces.ErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.ElementItems.DeleteElementItemRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.ElementItems.UpdateElementItemRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Elements.DeleteElementRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Elements.GetElementsRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Elements.GetElementsResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Elements.UpdateElementRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Tasks.GetSystemAllYearsRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Tasks.GetSystemAllYearsResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Tasks.UpdateCurrentYearsPeriodsRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Versions.DeleteVersionRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Versions.GetVersionsRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Versions.GetVersionsResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Versions.UpdateVersionRequest;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBConnectionTest;
import com.zalvorio.Server.Responders.ModelAdmin.ElementItems.DeleteElementItemResponder;
import com.zalvorio.Server.Responders.ModelAdmin.ElementItems.UpdateElementItemResponder;
import com.zalvorio.Server.Responders.ModelAdmin.Elements.DeleteElementResponder;
import com.zalvorio.Server.Responders.ModelAdmin.Elements.GetElementsResponder;
import com.zalvorio.Server.Responders.ModelAdmin.Elements.UpdateElementResponder;
import com.zalvorio.Server.Responders.ModelAdmin.Tasks.GetSystemAllYearsResponder;
import com.zalvorio.Server.Responders.ModelAdmin.Tasks.UpdateCurrentYearsPeriodsResponder;
import com.zalvorio.Server.Responders.ModelAdmin.Versions.DeleteVersionResponder;
import com.zalvorio.Server.Responders.ModelAdmin.Versions.GetVersionsResponder;
import com.zalvorio.Server.Responders.ModelAdmin.Versions.UpdateVersionResponder;
import com.zalvorio.Server.Responders.Responder;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Model admin saves of db/model_admin_updates.sql, sent as the client sends them (one request
 * per object, each batch committed at its end) to the responders as ADMIN: a year, a version and
 * an element with an item are saved, read back through the Get responders, the element and the
 * version are saved again changed, and all is deleted through the Delete responders (the year,
 * which has none, with plain rows). The server starts as in ReportDesignerElementsResponderTest.
 */
public class ModelAdminResponderTest {

	private static final String URL = System.getProperty("fmw.db.url", "jdbc:postgresql://127.0.0.1:5432/fmw");

	@BeforeClass
	public static void startServer() throws Exception {
		DBConnectionTest.startServer();
		DBConnectionTest.cleanUp();
	}

	@Test
	public void yearVersionAndElementWithItemsAreSavedReadChangedAndDeleted() throws Exception {
		Application application = Application.getInstance();
		DBConnection connection = application.createConnection();
		connection.setAutoCommit(false);
		User admin = application.getUserNoPassword(new User("ADMIN", ""));
		Session session = new Session(1, admin);
		try {
			clean();
			Year year = new Year("JUNIT MA YEAR");
			year.setEnabled(true);
			year.setModified(true);
			Vector<Year> years = new Vector<Year>();
			years.add(year);
			run(new UpdateCurrentYearsPeriodsResponder(), new UpdateCurrentYearsPeriodsRequest(years, new Vector(),
					new Vector(), new Vector()), application, connection, session);
			Year savedYear = find(((GetSystemAllYearsResponse)run(new GetSystemAllYearsResponder(),
					new GetSystemAllYearsRequest(), application, connection, session)).getAllYears(), year);
			assertTrue(savedYear.isEnabled());

			Version version = new Version("JUNIT MA VERSION");
			version.setComment("budget");
			run(new UpdateVersionResponder(), new UpdateVersionRequest(version), application, connection, session);
			assertEquals("budget", versions(application, connection, session).getComment());
			version.setComment("forecast");
			run(new UpdateVersionResponder(), new UpdateVersionRequest(version), application, connection, session);
			assertEquals("forecast", versions(application, connection, session).getComment());

			// a new element as ElementsTableModel makes it: the creator's security on it
			Element element = new Element("JUNIT MA ELEMENT");
			element.setMaxLength(10);
			element.setTrackItemChanges(true);
			int[] levels = { 6, 7, 6, 7, 7, 7, 7, 7, 7, 0 };
			element.getUserSecurity().addElement(new ObjectSecurity(admin, element, levels));
			run(new UpdateElementResponder(), new UpdateElementRequest(element), application, connection, session);
			ElementItem item = new ElementItem(element.cloneStripped(), "A100", "Salaries");
			run(new UpdateElementItemResponder(), new UpdateElementItemRequest(item), application, connection, session);
			item.setElementItemDescription("Wages");
			run(new UpdateElementItemResponder(), new UpdateElementItemRequest(item), application, connection, session);
			ElementItem second = new ElementItem(element.cloneStripped(), "A200", "Benefits");
			run(new UpdateElementItemResponder(), new UpdateElementItemRequest(second), application, connection, session);
			Element saved = elements(application, connection, session);
			assertEquals(10, saved.getMaxLength());
			assertEquals(2, saved.getItemCount());
			assertEquals(7, saved.getSecurityAccess().getContextSecLevel(1));

			// the element saved again keeps its items
			element.setMaxLength(12);
			element.setComment("accounts");
			run(new UpdateElementResponder(), new UpdateElementRequest(element), application, connection, session);
			saved = elements(application, connection, session);
			assertEquals(12, saved.getMaxLength());
			assertEquals("accounts", saved.getComment());
			assertEquals(2, saved.getItemCount());

			run(new DeleteElementItemResponder(), new DeleteElementItemRequest(item), application, connection, session);
			assertEquals(1, elements(application, connection, session).getItemCount());
			run(new DeleteElementItemResponder(), new DeleteElementItemRequest(second), application, connection, session);
			run(new DeleteElementResponder(), new DeleteElementRequest(element), application, connection, session);
			ElementSet elementSet = ((GetElementsResponse)run(new GetElementsResponder(), new GetElementsRequest(),
					application, connection, session)).getElementSet();
			assertFalse(elementSet.getElements().contains(element) || elementSet.getNonViewableElements().contains(element));
			run(new DeleteVersionResponder(), new DeleteVersionRequest(version), application, connection, session);
			assertFalse(((GetVersionsResponse)run(new GetVersionsResponder(), new GetVersionsRequest(), application,
					connection, session)).getVersionSet().getAllVersions().contains(version));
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

	private static Element elements(Application application, DBConnection connection, Session session) throws Exception {
		ElementSet set = ((GetElementsResponse)run(new GetElementsResponder(), new GetElementsRequest(), application,
				connection, session)).getElementSet();
		return find(set.getElements(), new Element("JUNIT MA ELEMENT"));
	}

	private static Version versions(Application application, DBConnection connection, Session session) throws Exception {
		return find(((GetVersionsResponse)run(new GetVersionsResponder(), new GetVersionsRequest(), application,
				connection, session)).getVersionSet().getVersions(), new Version("JUNIT MA VERSION"));
	}

	private static <T> T find(List<? super T> list, T key) {
		int i = list.indexOf(key);
		assertTrue(key + " is in the answer", i >= 0);
		@SuppressWarnings("unchecked")
		T found = (T)list.get(i);
		return found;
	}

	/** Removes the rows of this test (and any left by an earlier run). */
	private static void clean() throws Exception {
		Connection c = DriverManager.getConnection(URL, "postgres", "");
		try {
			Statement s = c.createStatement();
			s.execute("delete from years where year = 'JUNIT MA YEAR'");
			s.execute("delete from versions where version_id = 'JUNIT MA VERSION'");
			s.execute("delete from element_items where element_id = 'JUNIT MA ELEMENT'");
			s.execute("delete from element_item_log where element_id = 'JUNIT MA ELEMENT'");
			s.execute("delete from elements where element_id = 'JUNIT MA ELEMENT'");
			s.execute("delete from security_user_objects where object_id in ('JUNIT MA ELEMENT', 'JUNIT MA VERSION')");
		} finally {
			c.close();
		}
	}
}
