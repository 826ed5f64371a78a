package com.zalvorio.Server.Responders.Requests;

import static com.zalvorio.Server.Responders.ClientPipe.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectInfo;
import com.zalvorio.ClientServer.Data.CapitalPlan.Reporting.CapitalProjectReportInfoLoadParams;
import com.zalvorio.ClientServer.Data.CapitalPlan.Reporting.CapitalReportParams;
import com.zalvorio.ClientServer.Data.CapitalPlan.Reporting.ProjectDetailsReportParams;
import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReport;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Requests.RequestAdmin.PlanRequest;
import com.zalvorio.ClientServer.Data.Requests.RequestModelDataSet;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.RequestResponse.Requests.Administration.LoadModelRequest;
import com.zalvorio.ClientServer.RequestResponse.Requests.Administration.LoadModelResponse;
import com.zalvorio.ClientServer.RequestResponse.Requests.Administration.UpdateModelRequest;
import com.zalvorio.ClientServer.RequestResponse.Requests.Administration.UpdateModelResponse;
import com.zalvorio.ClientServer.RequestResponse.Requests.Reporting.GetRequestReportingSetRequest;
import com.zalvorio.ClientServer.RequestResponse.Requests.Reporting.GetRequestReportingSetResponse;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBConnectionTest;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.FreeFormReporting.FreeFormReportDatasourceFactory;
import com.zalvorio.Server.Responders.Requests.Administration.LoadModelResponder;
import com.zalvorio.Server.Responders.Requests.Administration.UpdateModelResponder;
import com.zalvorio.Server.Responders.Requests.Reporting.GetRequestReportingSetResponder;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Plan Requests' reporting reads (db/requests_admin.sql, ReportingMethods' RQ_*_GET_ALL): a saved
 * request's details are written as plain rows, with rows of the same item under another element
 * that the reads must pass over; the reporting set is read as the client's ranking and attributes
 * panels ask for it (GetRequestReportingSetRequest, every kind of detail), and the module's
 * standard events and tasks reports create their data sources as the report's run does
 * (FreeFormReportMethods.executeFreeFormReport: the factory named by the module's report, given
 * the details report parameters that the module's report UI managers send; the test stops there,
 * as the compiled designs are missing).
 * Set up as RequestsResponderTest, under its own names; requests and responses cross serialized;
 * the responders are called directly, behind the module's licence check.
 */
public class RequestReportsResponderTest {

	private static final String URL = System.getProperty("fmw.db.url", "jdbc:postgresql://127.0.0.1:5432/fmw");

	private static final String R = "'JUNITRR REQUEST', 'R1'", OTHER = "'JUNITRR OTHER', 'R1'";

	private static final String[] MODEL = {
		"insert into years (year, is_enabled) values ('JUNITRR YEAR', 'Y')",
		"insert into elements (element_id, max_length) values ('JUNITRR REQUEST', 10), ('JUNITRR FUND', 10)",
		"insert into versions (version_id, version_comment) values ('JUNITRR VERSION', 'requests')",
		"insert into classes (class_id, class_comment) values ('JUNITRR REQUESTS', 'requests')",
		"insert into class_keys (class_id, element_id, physical_seq_no) values ('JUNITRR REQUESTS', 'JUNITRR REQUEST', 1), ('JUNITRR REQUESTS', 'JUNITRR FUND', 2)",
		"insert into class_columns (class_id, column_id, physical_col_no, col_type) values ('JUNITRR REQUESTS', 'AMOUNT', 1, 0)",
		"insert into class_version_rels values ('JUNITRR REQUESTS', 'JUNITRR VERSION')",
		"insert into version_class_years (version_id, class_id, year) values ('JUNITRR VERSION', 'JUNITRR REQUESTS', 'JUNITRR YEAR')",
		"insert into rq_mapping (target_class_id, project_element_id, category_element_id, all_versions) values ('JUNITRR REQUESTS', 'JUNITRR REQUEST', 'JUNITRR FUND', 'Y')",
		"insert into rq_priorities (priority_id, seq_no, description, highest_range, weighting) values ('JUNITRR PRIORITY', 97, 'cost', 10, 1)",
		"insert into rq_attributes (attribute_id, seq_no, description, attribute_type) values ('JUNITRR ATTRIBUTE', 97, 'Ward', 3)",
	};

	/** R1's details, and a row of each kind for an item R1 of another element. */
	private static final String[] DETAILS = {
		"insert into rq_documents values (" + R + ", 'Plan', '//server/plan.pdf', 'approved'), (" + OTHER + ", 'Other', '', '')",
		"insert into rq_images values (" + R + ", 0, 'site', '\\x01020304'), (" + OTHER + ", 0, 'other', null)",
		"insert into rq_request_priorities values (" + R + ", 'JUNITRR YEAR', 'JUNITRR PRIORITY', 7, 'now'), (" + OTHER + ", 'JUNITRR YEAR', 'JUNITRR PRIORITY', 1, '')",
		"insert into rq_request_attributes (element_id, element_item, attribute_id, text_value) values (" + R + ", 'JUNITRR ATTRIBUTE', 'North'), (" + OTHER + ", 'JUNITRR ATTRIBUTE', 'South')",
		"insert into rq_request_events (element_id, element_item, seq_no, event_type, event_date, description) values (" + R + ", 0, 2, '2026-05-01', 'Tender'), (" + OTHER + ", 0, 1, null, 'Other')",
		"insert into rq_request_tasks (element_id, element_item, seq_no, task_no, description) values (" + R + ", 0, 'T1', 'Survey'), (" + OTHER + ", 0, 'T9', 'Other')",
		"insert into rq_request_fund_ranks values (" + R + ", 'JUNITRR FUND', 'F1', 3, 'Y'), (" + OTHER + ", 'JUNITRR FUND', 'F1', 1, 'N')",
	};

	/** Each table and the column that holds the test's ids. */
	private static final String[][] TABLES = { { "rq_documents", "element_id" }, { "rq_images", "element_id" },
		{ "rq_request_priorities", "element_id" }, { "rq_request_attributes", "element_id" }, { "rq_request_events", "element_id" },
		{ "rq_request_tasks", "element_id" }, { "rq_request_fund_ranks", "element_id" }, { "rq_priorities", "priority_id" },
		{ "rq_attributes", "attribute_id" }, { "rq_requests", "element_id" }, { "security_user_element_items", "element_id" },
		{ "element_items", "element_id" }, { "rq_mapping", "target_class_id" }, { "version_class_years", "class_id" },
		{ "class_version_rels", "class_id" }, { "class_columns", "class_id" }, { "class_keys", "class_id" },
		{ "classes", "class_id" }, { "versions", "version_id" }, { "elements", "element_id" }, { "years", "year" } };

	private Application application;
	private DBConnection connection;
	private Session session;

	@BeforeClass
	public static void startServer() throws Exception {
		DBConnectionTest.startServer();
		DBConnectionTest.cleanUp();
	}

	@Test
	public void theReportingSetHoldsEveryDetailOfTheRequest() throws Exception {
		try {
			request();
			CapitalProjectReportInfoLoadParams params = new CapitalProjectReportInfoLoadParams();
			params.setVersion(new Version("JUNITRR VERSION"));
			params.setYear(new Year("JUNITRR YEAR"));
			params.setLoadGallery(true);
			params.setLoadPriorities(true);
			params.setLoadAttributes(true);
			params.setLoadEvents(true);
			params.setLoadTasks(true);
			params.setLoadFundRankings(true);
			Response response = sent(new GetRequestReportingSetResponder().processRequest(sent(new GetRequestReportingSetRequest(params)),
					application, connection, Locale.US, session));
			assertTrue(response.toString(), response instanceof GetRequestReportingSetResponse);
			Element element = ((GetRequestReportingSetResponse)response).getElement();
			assertEquals(1, element.getElementItems().size());
			CapitalProjectInfo info = ((CapitalProject)element.getElementItems().get(0)).getCapitalProjectInfo();
			assertEquals(1, info.getProjectGalleryInfo().getDocumentLinks().size());
			assertEquals("//server/plan.pdf", info.getProjectGalleryInfo().getDocumentLinks().get(0).getDocumentPath());
			assertEquals(1, info.getProjectGalleryInfo().getImages().size());
			assertEquals("site", info.getProjectGalleryInfo().getImages().get(0).getDescription());
			assertEquals(7, info.getProjectPriorities().getProjectPriorities().get(new Year("JUNITRR YEAR")).get(0).getValue());
			assertEquals(1, info.getProjectAttributes().getProjectAttributes().size());
			assertEquals("North", info.getProjectAttributes().getProjectAttributes().get(0).getText());
			assertEquals(1, info.getProjectEvents().getEvents().size());
			assertEquals("Tender", info.getProjectEvents().getEvents().get(0).getDescription());
			assertNotNull(info.getProjectEvents().getEvents().get(0).getDate());
			assertEquals(1, info.getProjectTasks().getTasks().size());
			assertEquals("T1", info.getProjectTasks().getTasks().get(0).getTaskNo());
			ElementItem fund = new ElementItem(new Element("JUNITRR FUND"), "F1");
			assertEquals(3, info.getProjectRankings().getFundRanking(fund));
			assertTrue(info.getProjectRankings().isFundCutOff(fund));
		} finally {
			model(false);
			connection.close();
		}
	}

	/** The module's events and tasks reports, given the request in the details report parameters their UI managers send. */
	@Test
	public void theEventsAndTasksReportsLoadTheirRequests() throws Exception {
		try {
			RequestModelDataSet model = request();
			int run = 0;
			for (FreeFormReport report : model.getReports()) {
				if (!report.getId().equals("PlanRequestEvents") && !report.getId().equals("PlanRequestTasks"))
					continue;
				List<CapitalProject> projects = new ArrayList<CapitalProject>();
				projects.add((CapitalProject)model.getCapitalProjects().getElement().getElementItems().get(0));
				report.setParams(new ProjectDetailsReportParams(new Version("JUNITRR VERSION"), new Year("JUNITRR YEAR"), projects));
				report = sent(report);
				FreeFormReportDatasourceFactory factory = Class.forName(report.getDataSourceFactory()).asSubclass(FreeFormReportDatasourceFactory.class)
						.getDeclaredConstructor().newInstance();
				assertNotNull(report.getId(), factory.createDatasource(application, connection, Locale.US, session, report));
				List<CapitalProject> loaded = ((CapitalReportParams)report.getParams()).getProjects();
				assertEquals(1, loaded.size());
				CapitalProjectInfo info = loaded.get(0).getCapitalProjectInfo();
				if (report.getId().equals("PlanRequestEvents"))
					assertEquals("Tender", info.getProjectEvents().getEvents().get(0).getDescription());
				else
					assertEquals("Survey", info.getProjectTasks().getTasks().get(0).getDescription());
				run++;
			}
			assertEquals("both reports are the module's", 2, run);
		} finally {
			model(false);
			connection.close();
		}
	}

	/** The model written, the module entered, R1 saved as the requests table saves it, its details written, the model loaded again. */
	private RequestModelDataSet request() throws Exception {
		application = Application.getInstance();
		connection = application.createConnection();
		connection.setAutoCommit(true);
		User admin = application.getUserNoPassword(new User("ADMIN", ""));
		session = new Session(1, admin);
		model(true);
		RequestModelDataSet model = load();
		ElementItem item = new ElementItem(model.getMapping().getProjectElement(model.getClasses()), "R1");
		ObjectSecurity os = new ObjectSecurity(admin, item, new int[] { 6, 7, 6, 7, 7, 7, 7, 7, 7, 0 });
		item.setSecurityAccess(os);
		item.getUserSecurity().addElement(os);
		item.setSecurityChanged(true);
		item.setElementItemDescription("Library");
		item.setWhoLastUpdated(admin);
		item.setWhenLastUpdated(new Date());
		item.setChanged(true);
		model.getCapitalProjects().getElement().getElementItems().add(new PlanRequest(item));
		model.getCapitalProjects().setChanged(true);
		Response response = sent(new UpdateModelResponder().processRequest(sent(new UpdateModelRequest((RequestModelDataSet)model.createUpdateSet())),
				application, connection, Locale.US, session));
		assertTrue(response.toString(), response instanceof UpdateModelResponse);
		Connection c = DriverManager.getConnection(URL, "postgres", "");
		try {
			Statement s = c.createStatement();
			for (String sql : DETAILS)
				s.execute(sql);
		} finally {
			c.close();
		}
		return load();
	}

	private RequestModelDataSet load() throws Exception {
		Response response = sent(new LoadModelResponder().processRequest(sent(new LoadModelRequest()), application, connection,
				Locale.US, session));
		assertTrue(response.toString(), response instanceof LoadModelResponse);
		return ((LoadModelResponse)response).getModelDataSet();
	}

	/** Writes the model's rows, or removes them (and any left by an earlier run). */
	private static void model(boolean write) throws Exception {
		Connection c = DriverManager.getConnection(URL, "postgres", "");
		try {
			Statement s = c.createStatement();
			for (String[] table : TABLES)
				s.execute("delete from " + table[0] + " where " + table[1] + " like 'JUNITRR %'");
			if (write)
				for (String sql : MODEL)
					s.execute(sql);
		} finally {
			c.close();
		}
	}
}
