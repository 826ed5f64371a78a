package com.zalvorio.Server.Responders.Requests;

import static com.zalvorio.Server.Responders.ClientPipe.sent;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalvorio.ClientServer.Data.Requests.RequestModelDataSet;
import com.zalvorio.ClientServer.Data.Requests.RequestAdmin.PlanRequest;
import com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details.DocumentLink;
import com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details.ProjectEvent;
import com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details.ProjectGalleryInfo;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Priority;
import com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details.ProjectImage;
import com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details.ProjectPriority;
import com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details.ProjectTask;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.ClientServer.Data.General.GalleryImage;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.RequestResponse.Requests.Administration.GetRequestInfoRequest;
import com.zalvorio.ClientServer.RequestResponse.Requests.Administration.GetRequestInfoResponse;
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
import com.zalvorio.Server.Responders.Requests.Administration.GetRequestInfoResponder;
import com.zalvorio.Server.Responders.Requests.Administration.GetRequestsResponder;
import com.zalvorio.Server.Responders.Requests.Administration.LoadModelResponder;
import com.zalvorio.Server.Responders.Requests.Administration.UpdateModelResponder;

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
 * A plan request's details as the client runs them in the Requests module (db/requests_details.sql):
 * a saved request's document link, image, events, task and priority are added as the details panels do (each
 * flagged changed), the model saved (UpdateModelRequest: AdministrationMethods.updateRequests), and
 * the request's details read back (GetRequestInfoRequest: getRequestAddInfo, of a stripped clone as
 * PlanRequestTransactions.getRequestInfo sends it). Set up as RequestsResponderTest, under its own
 * names; requests and responses cross serialized; the responders are called directly, behind the
 * module's licence check.
 */
public class RequestDetailsResponderTest {

	private static final String URL = System.getProperty("fmw.db.url", "jdbc:postgresql://127.0.0.1:5432/fmw");

	private static final String[] MODEL = {
		"insert into years (year, is_enabled) values ('JUNITRD YEAR', 'Y')",
		"insert into elements (element_id, max_length) values ('JUNITRD REQUEST', 10), ('JUNITRD FUND', 10)",
		"insert into versions (version_id, version_comment) values ('JUNITRD VERSION', 'requests')",
		"insert into classes (class_id, class_comment) values ('JUNITRD REQUESTS', 'requests')",
		"insert into class_keys (class_id, element_id, physical_seq_no) values ('JUNITRD REQUESTS', 'JUNITRD REQUEST', 1), ('JUNITRD REQUESTS', 'JUNITRD FUND', 2)",
		"insert into class_columns (class_id, column_id, physical_col_no, col_type) values ('JUNITRD REQUESTS', 'AMOUNT', 1, 0)",
		"insert into class_version_rels values ('JUNITRD REQUESTS', 'JUNITRD VERSION')",
		"insert into version_class_years (version_id, class_id, year) values ('JUNITRD VERSION', 'JUNITRD REQUESTS', 'JUNITRD YEAR')",
		"insert into rq_mapping (target_class_id, project_element_id, category_element_id, all_versions) values ('JUNITRD REQUESTS', 'JUNITRD REQUEST', 'JUNITRD FUND', 'Y')",
		"insert into rq_priorities (priority_id, seq_no, description, highest_range, weighting) values ('JUNITRD PRIORITY', 99, 'safety', 10, 1)",
	};

	/** Each table and the column that holds the test's ids. */
	private static final String[][] TABLES = { { "rq_documents", "element_id" }, { "rq_request_priorities", "element_id" }, { "rq_priorities", "priority_id" }, { "rq_images", "element_id" },
		{ "rq_request_events", "element_id" }, { "rq_request_tasks", "element_id" }, { "rq_requests", "element_id" },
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
	public void savedDetailsAreReadBack() throws Exception {
		Application application = Application.getInstance();
		DBConnection connection = application.createConnection();
		connection.setAutoCommit(true);
		User admin = application.getUserNoPassword(new User("ADMIN", ""));
		Session session = new Session(1, admin);
		try {
			model(true);
			Response response = sent(new LoadModelResponder().processRequest(sent(new LoadModelRequest()), application, connection,
					Locale.US, session));
			assertTrue(response.toString(), response instanceof LoadModelResponse);
			RequestModelDataSet model = ((LoadModelResponse)response).getModelDataSet();
			Element projectElement = model.getMapping().getProjectElement(model.getClasses());
			assertEquals("JUNITRD REQUEST", projectElement.getElementId());

			// a project, saved as the projects table does
			ElementItem item = new ElementItem(projectElement, "R200");
			ObjectSecurity os = new ObjectSecurity(admin, item, new int[] { 6, 7, 6, 7, 7, 7, 7, 7, 7, 0 });
			item.setSecurityAccess(os);
			item.getUserSecurity().addElement(os);
			item.setSecurityChanged(true);
			item.setElementItemDescription("Bridge request");
			item.setWhoLastUpdated(admin);
			item.setWhenLastUpdated(new Date());
			item.setChanged(true);
			model.getCapitalProjects().getElement().getElementItems().add(new PlanRequest(item));
			model.getCapitalProjects().setChanged(true);
			save(application, connection, session, model);

			// listed, opened: no details yet
			CapitalProject project = (CapitalProject)projects(application, connection, session, projectElement).getElementItems().firstElement();
			model.getCapitalProjects().setElement(project.getElement());
			project.setCapitalProjectInfo(info(application, connection, session, project).getCapitalProjectInfo());
			assertEquals(0, project.getCapitalProjectInfo().getProjectGalleryInfo().getDocumentLinks().size());
			assertEquals(0, project.getCapitalProjectInfo().getProjectEvents().getEvents().size());
			assertEquals(0, project.getCapitalProjectInfo().getProjectTasks().getTasks().size());

			// the details panels add a document link, an image, two events and a task, each flagging its part
			ProjectGalleryInfo gallery = project.getCapitalProjectInfo().getProjectGalleryInfo();
			DocumentLink link = new DocumentLink("Plan");
			link.setDocumentPath("//server/plans/bridge.pdf");
			link.setNotes("approved");
			gallery.getDocumentLinks().add(link);
			ProjectImage image = new ProjectImage(new GalleryImage(new byte[] { 1, 2, 3, 4 }, 100, 100));
			image.setDescription("site");
			gallery.getImages().add(image);
			Date when = new Date(1780000000000L);
			ProjectEvent opened = new ProjectEvent(0, 2);
			opened.setDate(when);
			opened.setAuthor("ADMIN");
			opened.setDescription("Tender");
			opened.setAmount(1250.5);
			opened.setComment("first");
			project.getCapitalProjectInfo().getProjectEvents().getEvents().add(opened);
			ProjectEvent undated = new ProjectEvent(1, 3);
			undated.setDate(null);
			undated.setAuthor("ADMIN");
			undated.setDescription("Review");
			undated.setAmount(0.0);
			undated.setComment("");
			project.getCapitalProjectInfo().getProjectEvents().getEvents().add(undated);
			ProjectTask task = new ProjectTask(0);
			task.setTaskNo("T1");
			task.setDescription("Survey");
			task.setResponsibility("Roads");
			task.setDate(when);
			task.setComment("asap");
			project.getCapitalProjectInfo().getProjectTasks().getTasks().add(task);
			ProjectPriority priority = new ProjectPriority(new Priority("JUNITRD PRIORITY"));
			priority.setValue(7);
			priority.setComment("high");
			List<ProjectPriority> priorities = new ArrayList<ProjectPriority>();
			priorities.add(priority);
			project.getCapitalProjectInfo().getProjectPriorities().getProjectPriorities().put(new Year("JUNITRD YEAR"), priorities);
			project.setGalleryDocumentChanged(true);
			project.setGalleryImageChanged(true);
			project.setEventsChanged(true);
			project.setTasksChanged(true);
			project.setPrioritiesChanged(true);
			project.setChanged(true);
			model.getCapitalProjects().setChanged(true);
			save(application, connection, session, model);

			// read back as the client opens the project's details
			CapitalProject read = info(application, connection, session, project);
			gallery = read.getCapitalProjectInfo().getProjectGalleryInfo();
			assertEquals(1, gallery.getDocumentLinks().size());
			DocumentLink l = gallery.getDocumentLinks().get(0);
			assertEquals("Plan", l.getDocumentId());
			assertEquals("//server/plans/bridge.pdf", l.getDocumentPath());
			assertEquals("approved", l.getNotes());
			assertEquals(1, gallery.getImages().size());
			assertEquals("site", gallery.getImages().get(0).getDescription());
			assertArrayEquals(new byte[] { 1, 2, 3, 4 }, gallery.getImages().get(0).getImage().getImageData());
			assertEquals(2, read.getCapitalProjectInfo().getProjectEvents().getEvents().size());
			ProjectEvent e = read.getCapitalProjectInfo().getProjectEvents().getEvents().get(0);
			assertEquals(0, e.getSeqNo());
			assertEquals(2, e.getType());
			assertEquals(when.getTime(), e.getDate().getTime());
			assertEquals("ADMIN", e.getAuthor());
			assertEquals("Tender", e.getDescription());
			assertEquals(1250.5, e.getAmount(), 0.001);
			assertEquals("first", e.getComment());
			e = read.getCapitalProjectInfo().getProjectEvents().getEvents().get(1);
			assertEquals(3, e.getType());
			assertEquals("Review", e.getDescription());
			assertNull(e.getDate());
			assertEquals(1, read.getCapitalProjectInfo().getProjectTasks().getTasks().size());
			ProjectTask t = read.getCapitalProjectInfo().getProjectTasks().getTasks().get(0);
			assertEquals("T1", t.getTaskNo());
			assertEquals("Survey", t.getDescription());
			assertEquals("Roads", t.getResponsibility());
			assertEquals(when.getTime(), t.getDate().getTime());
			assertEquals("asap", t.getComment());
			List<ProjectPriority> p = read.getCapitalProjectInfo().getProjectPriorities().getProjectPriorities().get(new Year("JUNITRD YEAR"));
			assertEquals(1, p.size());
			assertEquals("JUNITRD PRIORITY", p.get(0).getPriority().getId());
			assertEquals(7, p.get(0).getValue());
			assertEquals("high", p.get(0).getComment());

			// the first event removed and saved: only the review is left
			read.getCapitalProjectInfo().getProjectEvents().getEvents().remove(0);
			project.getCapitalProjectInfo().setProjectEvents(read.getCapitalProjectInfo().getProjectEvents());
			project.setGalleryDocumentChanged(false);
			project.setGalleryImageChanged(false);
			project.setTasksChanged(false);
			project.setPrioritiesChanged(false);
			project.setEventsChanged(true);
			project.setChanged(true);
			model.getCapitalProjects().setChanged(true);
			save(application, connection, session, model);
			read = info(application, connection, session, project);
			assertEquals(1, read.getCapitalProjectInfo().getProjectEvents().getEvents().size());
			assertEquals("Review", read.getCapitalProjectInfo().getProjectEvents().getEvents().get(0).getDescription());
			assertEquals(1, read.getCapitalProjectInfo().getProjectTasks().getTasks().size());
			assertEquals(1, read.getCapitalProjectInfo().getProjectGalleryInfo().getDocumentLinks().size());
		} finally {
			model(false);
			connection.close();
		}
	}

	/** The request's details as PlanRequestTransactions.getRequestInfo asks for them: of a stripped clone. */
	private static CapitalProject info(Application application, DBConnection connection, Session session, CapitalProject project) throws Exception {
		CapitalProject loaded = new PlanRequest(project.cloneStripped());
		Response response = sent(new GetRequestInfoResponder().processRequest(sent(new GetRequestInfoRequest(loaded)), application,
				connection, Locale.US, session));
		assertTrue(response.toString(), response instanceof GetRequestInfoResponse);
		return ((GetRequestInfoResponse)response).getRequest();
	}

	private static void save(Application application, DBConnection connection, Session session, RequestModelDataSet model) throws Exception {
		Response response = sent(new UpdateModelResponder().processRequest(sent(new UpdateModelRequest((RequestModelDataSet)model.createUpdateSet())),
				application, connection, Locale.US, session));
		assertTrue(response.toString(), response instanceof UpdateModelResponse);
	}

	private static Element projects(Application application, DBConnection connection, Session session, Element element) throws Exception {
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
				s.execute("delete from " + table[0] + " where " + table[1] + " like 'JUNITRD %'");
			if (write)
				for (String sql : MODEL)
					s.execute(sql);
		} finally {
			c.close();
		}
	}
}
