package com.zalvorio.Server.Responders.CapitalPlan;

import static com.zalvorio.Server.Responders.ClientPipe.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalvorio.ClientServer.Data.CapitalPlan.ModelDataSet;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.RequestResponse.CapitalPlan.Administration.GetProjectsRequest;
import com.zalvorio.ClientServer.RequestResponse.CapitalPlan.Administration.GetProjectsResponse;
import com.zalvorio.ClientServer.RequestResponse.CapitalPlan.Administration.LoadModelRequest;
import com.zalvorio.ClientServer.RequestResponse.CapitalPlan.Administration.LoadModelResponse;
import com.zalvorio.ClientServer.RequestResponse.CapitalPlan.Administration.UpdateModelRequest;
import com.zalvorio.ClientServer.RequestResponse.CapitalPlan.Administration.UpdateModelResponse;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBConnectionTest;
import com.zalvorio.Server.Responders.CapitalPlan.Administration.GetProjectsResponder;
import com.zalvorio.Server.Responders.CapitalPlan.Administration.LoadModelResponder;
import com.zalvorio.Server.Responders.CapitalPlan.Administration.UpdateModelResponder;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Date;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Capital Planning's central job as the client runs it (db/capital.sql): entering the module
 * (LoadModelRequest), listing the projects of the mapped project element (GetProjectsRequest),
 * adding a project as the projects table does and saving the model (UpdateModelRequest), listing
 * the projects again, then ranking the project and saving again. Requests and responses cross
 * serialized, as the client's pipe sends them. The model is written as plain rows: a year, a
 * version, the project and the category (fund) elements and the capital class keyed by both,
 * mapped as Capital Planning's target class. The responders are called directly, behind the
 * module's licence check. The server starts as in ReportDesignerElementsResponderTest.
 */
public class CapitalPlanResponderTest {

	private static final String URL = System.getProperty("fmw.db.url", "jdbc:postgresql://127.0.0.1:5432/fmw");

	private static final String[] MODEL = {
		"insert into years (year, is_enabled) values ('JUNIT YEAR', 'Y')",
		"insert into elements (element_id, max_length) values ('JUNIT PROJECT', 10), ('JUNIT FUND', 10)",
		"insert into versions (version_id, version_comment) values ('JUNIT VERSION', 'capital')",
		"insert into classes (class_id, class_comment) values ('JUNIT CAPITAL', 'capital')",
		"insert into class_keys (class_id, element_id, physical_seq_no) values ('JUNIT CAPITAL', 'JUNIT PROJECT', 1), ('JUNIT CAPITAL', 'JUNIT FUND', 2)",
		"insert into class_columns (class_id, column_id, physical_col_no, col_type) values ('JUNIT CAPITAL', 'AMOUNT', 1, 0)",
		"insert into class_version_rels values ('JUNIT CAPITAL', 'JUNIT VERSION')",
		"insert into version_class_years (version_id, class_id, year) values ('JUNIT VERSION', 'JUNIT CAPITAL', 'JUNIT YEAR')",
		"insert into cp_mapping (target_class_id, project_element_id, category_element_id, all_versions) values ('JUNIT CAPITAL', 'JUNIT PROJECT', 'JUNIT FUND', 'Y')",
	};

	/** Each table and the column that holds the test's ids. */
	private static final String[][] TABLES = { { "cp_projects", "element_id" }, { "security_user_element_items", "element_id" },
		{ "element_items", "element_id" }, { "cp_mapping", "target_class_id" }, { "version_class_years", "class_id" },
		{ "class_version_rels", "class_id" }, { "class_columns", "class_id" }, { "class_keys", "class_id" },
		{ "classes", "class_id" }, { "versions", "version_id" }, { "elements", "element_id" }, { "years", "year" } };

	@BeforeClass
	public static void startServer() throws Exception {
		DBConnectionTest.startServer();
		DBConnectionTest.cleanUp();
	}

	@Test
	public void aSavedProjectIsListed() throws Exception {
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
			ModelDataSet model = ((LoadModelResponse)response).getModelDataSet();
			assertTrue("the mapping names the project element", model.canInitializeCapitalPlan());
			assertEquals("ADMIN administers the module", 0, model.getUsers().getCurrentUser().getPlanUserType());
			Element projectElement = model.getMapping().getProjectElement(model.getClasses());
			assertEquals("JUNIT PROJECT", projectElement.getElementId());
			assertTrue("the year to choose", model.getYears().contains(new Year("JUNIT YEAR")));
			assertTrue("the version to choose", model.getVersions().contains(new Version("JUNIT VERSION")));
			assertEquals(0, projects(application, connection, session, projectElement).getAllElementItems().size());

			// a new row of the projects table, given its id and description, then saved
			ElementItem item = new ElementItem(projectElement, "P100");
			ObjectSecurity os = new ObjectSecurity(admin, item, new int[] { 6, 7, 6, 7, 7, 7, 7, 7, 7, 0 });
			item.setSecurityAccess(os);
			item.getUserSecurity().addElement(os);
			item.setSecurityChanged(true);
			item.setElementItemDescription("New road");
			item.setWhoLastUpdated(admin);
			item.setWhenLastUpdated(new Date());
			item.setChanged(true);
			CapitalProject project = new CapitalProject(item);
			project.getCapitalProjectInfo().getProjectRankings().setGlobalRanking(3);
			model.getCapitalProjects().getElement().getElementItems().add(project);
			model.getCapitalProjects().setChanged(true);
			save(application, connection, session, model);

			// listed again
			Element listed = projects(application, connection, session, projectElement);
			assertEquals(1, listed.getElementItems().size());
			CapitalProject saved = (CapitalProject)listed.getElementItems().firstElement();
			assertEquals("P100", saved.getElementItem());
			assertEquals("New road", saved.getElementItemDescription());
			assertEquals(3, saved.getCapitalProjectInfo().getProjectRankings().getGlobalRanking());
			assertEquals(999999, saved.getCapitalProjectInfo().getProjectRankings().getDepartmentRanking());
			assertEquals("<Default>", saved.getCapitalProjectInfo().getDescriptionTemplate());
			assertFalse(saved.isDisabled());
			// the server works out the user's access to the project: enough to edit its data
			assertTrue(saved.getSecurityAccess().getContextSecLevel(4) > 2);

			// its department ranking given, saved again: the server keeps the global ranking it holds,
			// which this user did not change
			model.getCapitalProjects().setElement(listed);
			saved.getCapitalProjectInfo().getProjectRankings().setDepartmentRanking(5);
			saved.setDeptRankingsChanged(true);
			saved.getCapitalProjectInfo().getProjectRankings().setGlobalRanking(8);
			saved.setChanged(true);
			model.getCapitalProjects().setChanged(true);
			save(application, connection, session, model);
			saved = (CapitalProject)projects(application, connection, session, projectElement).getElementItems().firstElement();
			assertEquals(5, saved.getCapitalProjectInfo().getProjectRankings().getDepartmentRanking());
			assertEquals(3, saved.getCapitalProjectInfo().getProjectRankings().getGlobalRanking());
		} finally {
			model(false);
			connection.close();
		}
	}

	private static void save(Application application, DBConnection connection, Session session, ModelDataSet model) throws Exception {
		Response response = sent(new UpdateModelResponder().processRequest(sent(new UpdateModelRequest(model.createUpdateSet())),
				application, connection, Locale.US, session));
		assertTrue(response.toString(), response instanceof UpdateModelResponse);
	}

	private static Element projects(Application application, DBConnection connection, Session session, Element element) throws Exception {
		Response response = sent(new GetProjectsResponder().processRequest(sent(new GetProjectsRequest(element)), application,
				connection, Locale.US, session));
		assertTrue(response.toString(), response instanceof GetProjectsResponse);
		return ((GetProjectsResponse)response).getElement();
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
