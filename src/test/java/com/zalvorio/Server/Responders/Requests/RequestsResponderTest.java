package com.zalvorio.Server.Responders.Requests;

import static com.zalvorio.Server.Responders.ClientPipe.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Requests.RequestAdmin.PlanRequest;
import com.zalvorio.ClientServer.Data.Requests.RequestModelDataSet;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.RequestResponse.Requests.Administration.GetRequestsRequest;
import com.zalvorio.ClientServer.RequestResponse.Requests.Administration.GetRequestsResponse;
import com.zalvorio.ClientServer.RequestResponse.Requests.Administration.LoadModelRequest;
import com.zalvorio.ClientServer.RequestResponse.Requests.Administration.LoadModelResponse;
import com.zalvorio.ClientServer.RequestResponse.Requests.Administration.UpdateModelRequest;
import com.zalvorio.ClientServer.RequestResponse.Requests.Administration.UpdateModelResponse;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBConnectionTest;
import com.zalvorio.Server.Responders.Requests.Administration.GetRequestsResponder;
import com.zalvorio.Server.Responders.Requests.Administration.LoadModelResponder;
import com.zalvorio.Server.Responders.Requests.Administration.UpdateModelResponder;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Date;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Plan Requests' central job as the client runs it (db/requests.sql): entering the module
 * (LoadModelRequest), listing the requests of the mapped request element (GetRequestsRequest),
 * adding a request as the requests table does and saving the model (UpdateModelRequest, the
 * client's update set), then listing the requests again. Requests and responses cross
 * serialized, as the client's pipe sends them. The model is written as plain rows: a year, a
 * version, the request and the category elements and the request class keyed by both, mapped
 * as the Requests module's target class. The responders are called directly, behind the
 * module's licence check. The server starts as in CapitalPlanResponderTest.
 */
public class RequestsResponderTest {

	private static final String URL = System.getProperty("fmw.db.url", "jdbc:postgresql://127.0.0.1:5432/fmw");

	private static final String[] MODEL = {
		"insert into years (year, is_enabled) values ('JUNIT YEAR', 'Y')",
		"insert into elements (element_id, max_length) values ('JUNIT REQUEST', 10), ('JUNIT FUND', 10)",
		"insert into versions (version_id, version_comment) values ('JUNIT VERSION', 'requests')",
		"insert into classes (class_id, class_comment) values ('JUNIT REQUESTS', 'requests')",
		"insert into class_keys (class_id, element_id, physical_seq_no) values ('JUNIT REQUESTS', 'JUNIT REQUEST', 1), ('JUNIT REQUESTS', 'JUNIT FUND', 2)",
		"insert into class_columns (class_id, column_id, physical_col_no, col_type) values ('JUNIT REQUESTS', 'AMOUNT', 1, 0)",
		"insert into class_version_rels values ('JUNIT REQUESTS', 'JUNIT VERSION')",
		"insert into version_class_years (version_id, class_id, year) values ('JUNIT VERSION', 'JUNIT REQUESTS', 'JUNIT YEAR')",
		"insert into rq_mapping (target_class_id, project_element_id, category_element_id, all_versions) values ('JUNIT REQUESTS', 'JUNIT REQUEST', 'JUNIT FUND', 'Y')",
	};

	/** Each table and the column that holds the test's ids. */
	private static final String[][] TABLES = { { "rq_requests", "element_id" }, { "security_user_element_items", "element_id" },
		{ "element_items", "element_id" }, { "rq_mapping", "target_class_id" }, { "version_class_years", "class_id" },
		{ "class_version_rels", "class_id" }, { "class_columns", "class_id" }, { "class_keys", "class_id" },
		{ "classes", "class_id" }, { "versions", "version_id" }, { "elements", "element_id" }, { "years", "year" } };

	@BeforeClass
	public static void startServer() throws Exception {
		DBConnectionTest.startServer();
		DBConnectionTest.cleanUp();
	}

	@Test
	public void aSavedRequestIsListed() throws Exception {
		Application application = Application.getInstance();
		DBConnection connection = application.createConnection();
		connection.setAutoCommit(true);
		User admin = application.getUserNoPassword(new User("ADMIN", ""));
		Session session = new Session(1, admin);
		try {
			model(true);
			// entering the module
			Response response = sent(new LoadModelResponder().processRequest(sent(new LoadModelRequest()), application, connection,
					Locale.US, session));
			assertTrue(response.toString(), response instanceof LoadModelResponse);
			RequestModelDataSet model = ((LoadModelResponse)response).getModelDataSet();
			assertTrue("the mapping names the request element", model.canInitializeCapitalPlan());
			assertEquals("ADMIN administers the module", 0, model.getUsers().getCurrentUser().getPlanUserType());
			Element requestElement = model.getMapping().getProjectElement(model.getClasses());
			assertEquals("JUNIT REQUEST", requestElement.getElementId());
			assertTrue("the year to choose", model.getYears().contains(new Year("JUNIT YEAR")));
			assertTrue("the version to choose", model.getVersions().contains(new Version("JUNIT VERSION")));
			assertEquals(0, requests(application, connection, session, requestElement).getAllElementItems().size());

			// a new row of the requests table, given its id and description, then saved
			ElementItem item = new ElementItem(requestElement, "R100");
			ObjectSecurity os = new ObjectSecurity(admin, item, new int[] { 6, 7, 6, 7, 7, 7, 7, 7, 7, 0 });
			item.setSecurityAccess(os);
			item.getUserSecurity().addElement(os);
			item.setSecurityChanged(true);
			item.setElementItemDescription("New library");
			item.setWhoLastUpdated(admin);
			item.setWhenLastUpdated(new Date());
			item.setChanged(true);
			CapitalProject request = new PlanRequest(item);
			request.getCapitalProjectInfo().getProjectRankings().setDepartmentRanking(4);
			model.getCapitalProjects().getElement().getElementItems().add(request);
			model.getCapitalProjects().setChanged(true);
			Response saved = sent(new UpdateModelResponder().processRequest(sent(new UpdateModelRequest(
					(RequestModelDataSet)model.createUpdateSet())), application, connection, Locale.US, session));
			assertTrue(saved.toString(), saved instanceof UpdateModelResponse);

			// listed again
			Element listed = requests(application, connection, session, requestElement);
			assertEquals(1, listed.getElementItems().size());
			assertTrue(listed.getElementItems().firstElement() instanceof PlanRequest);
			CapitalProject found = (CapitalProject)listed.getElementItems().firstElement();
			assertEquals("R100", found.getElementItem());
			assertEquals("New library", found.getElementItemDescription());
			assertEquals(4, found.getCapitalProjectInfo().getProjectRankings().getDepartmentRanking());
			assertEquals(999999, found.getCapitalProjectInfo().getProjectRankings().getGlobalRanking());
			assertEquals("<Default>", found.getCapitalProjectInfo().getDescriptionTemplate());
			// the server works out the user's access to the request: enough to edit its data
			assertTrue(found.getSecurityAccess().getContextSecLevel(4) > 2);
		} finally {
			model(false);
			connection.close();
		}
	}

	private static Element requests(Application application, DBConnection connection, Session session, Element element) throws Exception {
		Response response = sent(new GetRequestsResponder().processRequest(sent(new GetRequestsRequest(element)), application,
				connection, Locale.US, session));
		assertTrue(response.toString(), response instanceof GetRequestsResponse);
		return ((GetRequestsResponse)response).getElement();
	}

	/** Writes the model's rows, or removes them (and any left by an earlier run). */
	private static void model(boolean write) throws Exception {
		Connection c = DriverManager.getConnection(URL, "postgres", "");
		try {
			Statement s = c.createStatement();
			for (String[] table : TABLES)
				s.execute("delete from " + table[0] + " where " + table[1] + " like 'JUNIT %'");
			if (write)
				for (String sql : MODEL)
					s.execute(sql);
		} finally {
			c.close();
		}
	}
}
