package com.zalvorio.Server.Responders.Requests;

import static com.zalvorio.Server.Responders.ClientPipe.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details.ProjectPriority;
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
import com.zalvorio.ClientServer.RequestResponse.Requests.Administration.DuplicatePlanRequestRequest;
import com.zalvorio.ClientServer.RequestResponse.Requests.Administration.DuplicatePlanRequestResponse;
import com.zalvorio.ClientServer.RequestResponse.Requests.Administration.GetRequestInfoRequest;
import com.zalvorio.ClientServer.RequestResponse.Requests.Administration.GetRequestInfoResponse;
import com.zalvorio.ClientServer.RequestResponse.Requests.Administration.GetRequestsRequest;
import com.zalvorio.ClientServer.RequestResponse.Requests.Administration.GetRequestsResponse;
import com.zalvorio.ClientServer.RequestResponse.Requests.Administration.LoadModelRequest;
import com.zalvorio.ClientServer.RequestResponse.Requests.Administration.LoadModelResponse;
import com.zalvorio.ClientServer.RequestResponse.Requests.Administration.RenumberRequest;
import com.zalvorio.ClientServer.RequestResponse.Requests.Administration.RenumberResponse;
import com.zalvorio.ClientServer.RequestResponse.Requests.Administration.UpdateModelRequest;
import com.zalvorio.ClientServer.RequestResponse.Requests.Administration.UpdateModelResponse;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBConnectionTest;
import com.zalvorio.Server.Responders.Requests.Administration.DuplicatePlanRequestResponder;
import com.zalvorio.Server.Responders.Requests.Administration.GetRequestInfoResponder;
import com.zalvorio.Server.Responders.Requests.Administration.GetRequestsResponder;
import com.zalvorio.Server.Responders.Requests.Administration.LoadModelResponder;
import com.zalvorio.Server.Responders.Requests.Administration.RenumberResponder;
import com.zalvorio.Server.Responders.Requests.Administration.UpdateModelResponder;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A plan request replicated into another, a request deleted and a request renamed, as the
 * client's requests table does (db/requests_admin.sql): two requests are saved as the table saves
 * them, the first given a document link, an event and priorities of two years as plain rows. The
 * first is replicated into the second for one version and year (DuplicatePlanRequestRequest:
 * duplicateRequest, its RQ_REQUEST_COPY) and the second's details read back as the client opens
 * them (GetRequestInfoRequest); then the first is removed from the table and the model saved
 * (UpdateModelRequest: updateRequests, RQ_REQUEST_DELETE before its element item). A renamed
 * request (RenumberRequest) is copied to its new item and then deleted the same way. No request has
 * cell data, so no data is moved. Set up as RequestsResponderTest, under its own names; requests
 * and responses cross serialized; the responders are called directly, behind the module's licence
 * check.
 */
public class RequestCopyResponderTest {

	private static final String URL = System.getProperty("fmw.db.url", "jdbc:postgresql://127.0.0.1:5432/fmw");

	private static final String[] MODEL = {
		"insert into years (year, is_enabled) values ('JUNITRC YEAR', 'Y'), ('JUNITRC NEXT', 'Y')",
		"insert into elements (element_id, max_length) values ('JUNITRC REQUEST', 10), ('JUNITRC FUND', 10)",
		"insert into versions (version_id, version_comment) values ('JUNITRC VERSION', 'requests')",
		"insert into classes (class_id, class_comment) values ('JUNITRC REQUESTS', 'requests')",
		"insert into class_keys (class_id, element_id, physical_seq_no) values ('JUNITRC REQUESTS', 'JUNITRC REQUEST', 1), ('JUNITRC REQUESTS', 'JUNITRC FUND', 2)",
		"insert into class_columns (class_id, column_id, physical_col_no, col_type) values ('JUNITRC REQUESTS', 'AMOUNT', 1, 0)",
		"insert into class_version_rels values ('JUNITRC REQUESTS', 'JUNITRC VERSION')",
		"insert into version_class_years (version_id, class_id, year) values ('JUNITRC VERSION', 'JUNITRC REQUESTS', 'JUNITRC YEAR'), ('JUNITRC VERSION', 'JUNITRC REQUESTS', 'JUNITRC NEXT')",
		"insert into rq_mapping (target_class_id, project_element_id, category_element_id, all_versions) values ('JUNITRC REQUESTS', 'JUNITRC REQUEST', 'JUNITRC FUND', 'Y')",
		"insert into rq_priorities (priority_id, seq_no, description, highest_range, weighting) values ('JUNITRC PRIORITY', 98, 'cost', 10, 1)",
	};

	/** The source's details, written after the two requests are saved. */
	private static final String[] DETAILS = {
		"insert into rq_documents values ('JUNITRC REQUEST', 'R1', 'Plan', '//server/plan.pdf', 'approved')",
		"insert into rq_request_events (element_id, element_item, seq_no, event_type, author, description, amount) values ('JUNITRC REQUEST', 'R1', 0, 2, 'ADMIN', 'Tender', 50)",
		"insert into rq_request_priorities values ('JUNITRC REQUEST', 'R1', 'JUNITRC YEAR', 'JUNITRC PRIORITY', 7, 'now'), ('JUNITRC REQUEST', 'R1', 'JUNITRC NEXT', 'JUNITRC PRIORITY', 2, 'later')",
	};

	/** Each table and the column that holds the test's ids. */
	private static final String[][] TABLES = { { "rq_documents", "element_id" }, { "rq_request_events", "element_id" },
		{ "rq_request_priorities", "element_id" }, { "rq_priorities", "priority_id" }, { "rq_requests", "element_id" },
		{ "security_user_element_items", "element_id" }, { "element_items", "element_id" }, { "rq_mapping", "target_class_id" },
		{ "version_class_years", "class_id" }, { "class_version_rels", "class_id" }, { "class_columns", "class_id" },
		{ "class_keys", "class_id" }, { "classes", "class_id" }, { "versions", "version_id" }, { "elements", "element_id" },
		{ "years", "year" } };

	@BeforeClass
	public static void startServer() throws Exception {
		DBConnectionTest.startServer();
		DBConnectionTest.cleanUp();
	}

	@Test
	public void aRequestIsReplicatedAndDeleted() throws Exception {
		Application application = Application.getInstance();
		DBConnection connection = application.createConnection();
		connection.setAutoCommit(true);
		Session session = new Session(1, application.getUserNoPassword(new User("ADMIN", "")));
		try {
			RequestModelDataSet model = requests(application, connection, session);
			Element listed = model.getCapitalProjects().getElement();

			// R1 replicated into R2 for the version and the first year, as the copy dialog sends it
			CapitalProject source = (CapitalProject)listed.getElementItems().get(0), target = (CapitalProject)listed.getElementItems().get(1);
			assertEquals("R2", target.getElementItem());
			DuplicatePlanRequestRequest copy = new DuplicatePlanRequestRequest(listed.cloneStripped(), source.cloneStripped(), target.cloneStripped());
			copy.setAllVersions(false);
			copy.setAllYears(false);
			copy.setVersion(new Version("JUNITRC VERSION"));
			copy.setYear(new Year("JUNITRC YEAR"));
			Response response = sent(new DuplicatePlanRequestResponder().processRequest(sent(copy), application, connection, Locale.US, session));
			assertTrue(response.toString(), response instanceof DuplicatePlanRequestResponse);

			CapitalProject copied = info(application, connection, session, target);
			assertEquals(1, copied.getCapitalProjectInfo().getProjectGalleryInfo().getDocumentLinks().size());
			assertEquals("//server/plan.pdf", copied.getCapitalProjectInfo().getProjectGalleryInfo().getDocumentLinks().get(0).getDocumentPath());
			assertEquals(1, copied.getCapitalProjectInfo().getProjectEvents().getEvents().size());
			assertEquals("Tender", copied.getCapitalProjectInfo().getProjectEvents().getEvents().get(0).getDescription());
			assertEquals(7, priority(copied, "JUNITRC YEAR"));
			assertEquals(2, priority(copied, "JUNITRC NEXT"));

			// R1 deleted from the requests table and the model saved: R2 is left, with its copy and its own ranking
			listed.getDeletedElementItems().add(source);
			listed.getElementItems().remove(source);
			model.getCapitalProjects().setChanged(true);
			save(application, connection, session, model);
			listed = list(application, connection, session, listed);
			assertEquals(1, listed.getAllElementItems().size());
			CapitalProject left = (CapitalProject)listed.getElementItems().get(0);
			assertEquals("R2", left.getElementItem());
			assertEquals(4, left.getCapitalProjectInfo().getProjectRankings().getDepartmentRanking());
			assertEquals(0, count("select count(*) from rq_requests where element_id = 'JUNITRC REQUEST' and element_item = 'R1'"));
			String r1 = " where element_id = 'JUNITRC REQUEST' and element_item = 'R1')";
			assertEquals(0, count("select (select count(*) from rq_documents" + r1 + " + (select count(*) from rq_request_events" + r1
					+ " + (select count(*) from rq_request_priorities" + r1));
			assertFalse(info(application, connection, session, left).getCapitalProjectInfo().getProjectEvents().getEvents().isEmpty());
		} finally {
			model();
			connection.close();
		}
	}

	/** A renamed request (RenumberRequest: renameRequest copies to the new item, then deletes the source) keeps its row and details. */
	@Test
	public void aRenamedRequestKeepsItsRankingAndDetails() throws Exception {
		Application application = Application.getInstance();
		DBConnection connection = application.createConnection();
		connection.setAutoCommit(true);
		Session session = new Session(1, application.getUserNoPassword(new User("ADMIN", "")));
		try {
			Element listed = requests(application, connection, session).getCapitalProjects().getElement();
			Response response = sent(new RenumberResponder().processRequest(sent(new RenumberRequest(listed.getElementItems().get(0).cloneStripped(), "R9")),
					application, connection, Locale.US, session));
			assertTrue(response.toString(), response instanceof RenumberResponse);
			assertEquals("", ((RenumberResponse)response).getMessage());

			listed = list(application, connection, session, listed);
			assertEquals(2, listed.getAllElementItems().size());
			CapitalProject renamed = (CapitalProject)listed.getElementItems().get(1);
			assertEquals("R9", renamed.getElementItem());
			assertEquals(9, renamed.getCapitalProjectInfo().getProjectRankings().getDepartmentRanking());
			CapitalProject read = info(application, connection, session, renamed);
			assertEquals(1, read.getCapitalProjectInfo().getProjectGalleryInfo().getDocumentLinks().size());
			assertEquals(7, priority(read, "JUNITRC YEAR"));
			assertEquals(0, count("select count(*) from rq_documents where element_id = 'JUNITRC REQUEST' and element_item = 'R1'"));
		} finally {
			model();
			connection.close();
		}
	}

	/**
	 * The model written, the module entered, R1 (department ranking 9) and R2 (4) saved as the
	 * requests table saves them, R1's details written, and the requests listed into the model.
	 */
	private static RequestModelDataSet requests(Application application, DBConnection connection, Session session) throws Exception {
		model(MODEL);
		User admin = session.getUser();
		Response response = sent(new LoadModelResponder().processRequest(sent(new LoadModelRequest()), application, connection,
				Locale.US, session));
		assertTrue(response.toString(), response instanceof LoadModelResponse);
		RequestModelDataSet model = ((LoadModelResponse)response).getModelDataSet();
		Element element = model.getMapping().getProjectElement(model.getClasses());
		assertEquals("JUNITRC REQUEST", element.getElementId());
		for (String id : new String[] { "R1", "R2" }) {
			ElementItem item = new ElementItem(element, id);
			ObjectSecurity os = new ObjectSecurity(admin, item, new int[] { 6, 7, 6, 7, 7, 7, 7, 7, 7, 0 });
			item.setSecurityAccess(os);
			item.getUserSecurity().addElement(os);
			item.setSecurityChanged(true);
			item.setElementItemDescription("Request " + id);
			item.setWhoLastUpdated(admin);
			item.setWhenLastUpdated(new Date());
			item.setChanged(true);
			PlanRequest request = new PlanRequest(item);
			request.getCapitalProjectInfo().getProjectRankings().setDepartmentRanking(id.equals("R1") ? 9 : 4);
			model.getCapitalProjects().getElement().getElementItems().add(request);
		}
		model.getCapitalProjects().setChanged(true);
		save(application, connection, session, model);
		model(DETAILS);
		model.getCapitalProjects().setElement(list(application, connection, session, element));
		return model;
	}

	private static int priority(CapitalProject request, String year) {
		List<ProjectPriority> priorities = request.getCapitalProjectInfo().getProjectPriorities().getProjectPriorities().get(new Year(year));
		assertEquals(1, priorities.size());
		return priorities.get(0).getValue();
	}

	/** The request's details as PlanRequestTransactions.getRequestInfo asks for them: of a stripped clone. */
	private static CapitalProject info(Application application, DBConnection connection, Session session, CapitalProject request) throws Exception {
		Response response = sent(new GetRequestInfoResponder().processRequest(sent(new GetRequestInfoRequest(new PlanRequest(request.cloneStripped()))),
				application, connection, Locale.US, session));
		assertTrue(response.toString(), response instanceof GetRequestInfoResponse);
		return ((GetRequestInfoResponse)response).getRequest();
	}

	private static void save(Application application, DBConnection connection, Session session, RequestModelDataSet model) throws Exception {
		Response response = sent(new UpdateModelResponder().processRequest(sent(new UpdateModelRequest((RequestModelDataSet)model.createUpdateSet())),
				application, connection, Locale.US, session));
		assertTrue(response.toString(), response instanceof UpdateModelResponse);
	}

	private static Element list(Application application, DBConnection connection, Session session, Element element) throws Exception {
		Response response = sent(new GetRequestsResponder().processRequest(sent(new GetRequestsRequest(element)), application,
				connection, Locale.US, session));
		assertTrue(response.toString(), response instanceof GetRequestsResponse);
		return ((GetRequestsResponse)response).getElement();
	}

	private static int count(String sql) throws Exception {
		Connection c = DriverManager.getConnection(URL, "postgres", "");
		try {
			ResultSet rs = c.createStatement().executeQuery(sql);
			rs.next();
			return rs.getInt(1);
		} finally {
			c.close();
		}
	}

	/** Writes the rows given; with none, removes the test's rows (and any left by an earlier run). */
	private static void model(String... rows) throws Exception {
		Connection c = DriverManager.getConnection(URL, "postgres", "");
		try {
			Statement s = c.createStatement();
			if (rows == MODEL || rows.length == 0)
				for (String[] table : TABLES)
					s.execute("delete from " + table[0] + " where " + table[1] + " like 'JUNITRC %'");
			for (String sql : rows)
				s.execute(sql);
		} finally {
			c.close();
		}
	}
}
