package com.zalvorio.Server.Responders.CapitalPlan;

import static com.zalvorio.Server.Responders.ClientPipe.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalvorio.ClientServer.Data.CapitalPlan.ModelDataSet;
import com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details.ProjectTask;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.RequestResponse.CapitalPlan.Administration.DuplicateProjectRequest;
import com.zalvorio.ClientServer.RequestResponse.CapitalPlan.Administration.DuplicateProjectResponse;
import com.zalvorio.ClientServer.RequestResponse.CapitalPlan.Administration.GetProjectInfoRequest;
import com.zalvorio.ClientServer.RequestResponse.CapitalPlan.Administration.GetProjectInfoResponse;
import com.zalvorio.ClientServer.RequestResponse.CapitalPlan.Administration.GetProjectsRequest;
import com.zalvorio.ClientServer.RequestResponse.CapitalPlan.Administration.GetProjectsResponse;
import com.zalvorio.ClientServer.RequestResponse.CapitalPlan.Administration.LoadModelRequest;
import com.zalvorio.ClientServer.RequestResponse.CapitalPlan.Administration.LoadModelResponse;
import com.zalvorio.ClientServer.RequestResponse.CapitalPlan.Administration.RenumberRequest;
import com.zalvorio.ClientServer.RequestResponse.CapitalPlan.Administration.RenumberResponse;
import com.zalvorio.ClientServer.RequestResponse.CapitalPlan.Administration.UpdateModelRequest;
import com.zalvorio.ClientServer.RequestResponse.CapitalPlan.Administration.UpdateModelResponse;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBConnectionTest;
import com.zalvorio.Server.Responders.CapitalPlan.Administration.DuplicateProjectResponder;
import com.zalvorio.Server.Responders.CapitalPlan.Administration.GetProjectInfoResponder;
import com.zalvorio.Server.Responders.CapitalPlan.Administration.GetProjectsResponder;
import com.zalvorio.Server.Responders.CapitalPlan.Administration.LoadModelResponder;
import com.zalvorio.Server.Responders.CapitalPlan.Administration.RenumberResponder;
import com.zalvorio.Server.Responders.CapitalPlan.Administration.UpdateModelResponder;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A capital project copied and a project deleted, as the projects panel of the Administration
 * tab runs them (db/capital_admin.sql): two projects saved as the projects table does
 * (UpdateModelRequest), the first with a document, a task and an amount of the capital class,
 * the second with a task of its own; the first copied onto the second (DuplicateProjectRequest,
 * all versions and years, as ProjectsActionManager.copyProject sends it), whose details and
 * amount are read back (GetProjectInfoRequest, the cells); then the first deleted as the table
 * deletes a row and the model saved, after which only the second is listed (GetProjectsRequest)
 * and no row of the first's details, keys or cells is left; last the second renumbered
 * (RenumberRequest), which copies it onto a new item and deletes it. The model is written as
 * plain rows, under this test's own names.
 */
public class CapitalProjectCopyResponderTest {

	private static final String URL = System.getProperty("fmw.db.url", "jdbc:postgresql://127.0.0.1:5432/fmw");

	private static final String[] MODEL = {
		"insert into years (year, is_enabled) values ('CPCOPY YEAR', 'Y')",
		"insert into elements (element_id, max_length) values ('CPCOPY PROJECT', 10), ('CPCOPY FUND', 10)",
		"insert into element_items (element_id, element_item, element_item_description) values ('CPCOPY FUND', 'F1', 'Taxes')",
		"insert into versions (version_id, version_comment) values ('CPCOPY VERSION', 'capital')",
		"insert into classes (class_id, class_comment, allow_update_header) values ('CPCOPY CAPITAL', 'capital', 'Y')",
		"insert into class_keys (class_id, element_id, physical_seq_no, display_seq_no) values ('CPCOPY CAPITAL', 'CPCOPY PROJECT', 0, 0), ('CPCOPY CAPITAL', 'CPCOPY FUND', 1, 1)",
		"insert into class_columns (class_id, column_id, physical_col_no, display_col_no, col_type, allow_update_header) values ('CPCOPY CAPITAL', 'AMOUNT', 0, 0, 0, 'Y')",
		"insert into class_version_rels values ('CPCOPY CAPITAL', 'CPCOPY VERSION')",
		"insert into version_class_years (version_id, class_id, year, allow_balances_update) values ('CPCOPY VERSION', 'CPCOPY CAPITAL', 'CPCOPY YEAR', 'Y')",
		"insert into security_user_objects select 'ADMIN', t, o, 7, 7, 7, 7, 7, 7, 7, 7, 7, 0 from (values ('Class', 'CPCOPY CAPITAL'), ('Version', 'CPCOPY VERSION'), ('Element', 'CPCOPY PROJECT'), ('Element', 'CPCOPY FUND')) v(t, o)",
		"insert into cp_mapping (target_class_id, project_element_id, category_element_id, all_versions) values ('CPCOPY CAPITAL', 'CPCOPY PROJECT', 'CPCOPY FUND', 'Y')",
	};

	/** The source's details and amount, and the target's own task, written after both are saved. */
	private static final String[] DETAILS = {
		"insert into cp_documents values ('CPCOPY PROJECT', 'P1', 'Plan', '//plans/p1.pdf', 'approved')",
		"insert into cp_project_tasks (element_id, element_item, seq_no, task_no, description) values ('CPCOPY PROJECT', 'P1', 0, 'T1', 'Survey'), ('CPCOPY PROJECT', 'P2', 0, 'OLD', 'Old task'), ('CPCOPY PROJECT', 'P2', 1, 'OLD2', 'Old task')",
		"insert into cell_keys (version_id, class_id, year, key_id, description) values ('CPCOPY VERSION', 'CPCOPY CAPITAL', 'CPCOPY YEAR', 'P1-F1', '')",
		"insert into cell_key_elements values ('CPCOPY VERSION', 'CPCOPY CAPITAL', 'CPCOPY YEAR', 'P1-F1', 'CPCOPY PROJECT', 'P1'), ('CPCOPY VERSION', 'CPCOPY CAPITAL', 'CPCOPY YEAR', 'P1-F1', 'CPCOPY FUND', 'F1')",
		"insert into cells (version, class, year, key_id, level_no, item_no, column_no, amount) values ('CPCOPY VERSION', 'CPCOPY CAPITAL', 'CPCOPY YEAR', 'P1-F1', 0, 0, 1, 250)",
	};

	/** Each table and the column that holds the test's ids. */
	private static final String[][] TABLES = { { "cp_documents", "element_id" }, { "cp_project_tasks", "element_id" }, { "cp_projects", "element_id" },
		{ "cell_history", "class_id" }, { "cells", "class" }, { "cell_key_elements", "class_id" }, { "cell_keys", "class_id" },
		{ "security_user_element_items", "element_id" }, { "security_user_objects", "object_id" }, { "element_items", "element_id" },
		{ "cp_mapping", "target_class_id" }, { "version_class_years", "class_id" }, { "class_version_rels", "class_id" },
		{ "class_columns", "class_id" }, { "class_keys", "class_id" }, { "classes", "class_id" }, { "versions", "version_id" },
		{ "elements", "element_id" }, { "years", "year" } };

	@BeforeClass
	public static void startServer() throws Exception {
		DBConnectionTest.startServer();
		DBConnectionTest.cleanUp();
	}

	@Test
	public void aCopiedProjectTakesTheSourcesDetailsAndADeletedOneLeavesNone() throws Exception {
		Application application = Application.getInstance();
		DBConnection connection = application.createConnection();
		connection.setAutoCommit(true);
		User admin = application.getUserNoPassword(new User("ADMIN", ""));
		Session session = new Session(1, admin);
		try {
			sql(TABLES, MODEL);
			Response response = sent(new LoadModelResponder().processRequest(sent(new LoadModelRequest()), application, connection,
					Locale.US, session));
			ModelDataSet model = ((LoadModelResponse)response).getModelDataSet();
			Element projectElement = model.getProjectElement();
			for (String id : new String[] { "P1", "P2" }) {
				ElementItem item = new ElementItem(projectElement, id);
				ObjectSecurity os = new ObjectSecurity(admin, item, new int[] { 6, 7, 6, 7, 7, 7, 7, 7, 7, 0 });
				item.setSecurityAccess(os);
				item.getUserSecurity().addElement(os);
				item.setSecurityChanged(true);
				item.setElementItemDescription("Road " + id);
				item.setWhoLastUpdated(admin);
				item.setWhenLastUpdated(new Date());
				item.setChanged(true);
				model.getCapitalProjects().getElement().getElementItems().add(new CapitalProject(item));
			}
			model.getCapitalProjects().setChanged(true);
			save(application, connection, session, model);
			sql(new String[0][], DETAILS);

			Element listed = projects(application, connection, session, projectElement);
			CapitalProject source = (CapitalProject)listed.getElementItems().get(0);
			CapitalProject target = (CapitalProject)listed.getElementItems().get(1);
			assertEquals("P2", target.getElementItem());
			DuplicateProjectRequest copy = new DuplicateProjectRequest(listed.cloneStripped(), source.cloneStripped(), target.cloneStripped());
			copy.setAllClasses(false);
			copy.setVersion(model.getVersions().get(model.getVersions().indexOf(new Version("CPCOPY VERSION"))));
			copy.setYear(model.getYears().get(model.getYears().indexOf(new Year("CPCOPY YEAR"))));
			response = sent(new DuplicateProjectResponder().processRequest(sent(copy), application, connection, Locale.US, session));
			assertTrue(response.toString(), response instanceof DuplicateProjectResponse);

			CapitalProject copied = info(application, connection, session, target);
			assertEquals(1, copied.getCapitalProjectInfo().getProjectGalleryInfo().getDocumentLinks().size());
			assertEquals("//plans/p1.pdf", copied.getCapitalProjectInfo().getProjectGalleryInfo().getDocumentLinks().get(0).getDocumentPath());
			assertEquals("the target's own tasks are replaced", 1, copied.getCapitalProjectInfo().getProjectTasks().getTasks().size());
			ProjectTask task = copied.getCapitalProjectInfo().getProjectTasks().getTasks().get(0);
			assertEquals("T1", task.getTaskNo());
			assertEquals(250, count("select sum(c.amount) from cells c join cell_key_elements k on k.version_id = c.version and k.class_id = c.class"
					+ " and k.year = c.year and k.key_id = c.key_id where k.element_id = 'CPCOPY PROJECT' and k.element_item = 'P2'"));
			assertEquals("the source keeps its own", 1, count("select count(*) from cp_documents where element_item = 'P1' and element_id = 'CPCOPY PROJECT'"));

			// the source deleted as the projects table deletes a row, then saved
			model.getCapitalProjects().setElement(listed);
			listed.getElementItems().remove(source);
			listed.getDeletedElementItems().add(source);
			model.getCapitalProjects().setChanged(true);
			save(application, connection, session, model);
			listed = projects(application, connection, session, projectElement);
			assertEquals(1, listed.getElementItems().size());
			assertEquals("P2", listed.getElementItems().get(0).getElementItem());
			assertEquals(0, count("select count(*) from cp_documents where element_item = 'P1' and element_id = 'CPCOPY PROJECT'")
					+ count("select count(*) from cp_project_tasks where element_item = 'P1' and element_id = 'CPCOPY PROJECT'")
					+ count("select count(*) from cp_projects where element_item = 'P1' and element_id = 'CPCOPY PROJECT'"));
			assertEquals("the deleted project's keys and cells go with it", 0, count("select count(*) from cells where key_id = 'P1-F1' and class = 'CPCOPY CAPITAL'")
					+ count("select count(*) from cell_key_elements where key_id = 'P1-F1' and class_id = 'CPCOPY CAPITAL'")
					+ count("select count(*) from cell_keys where key_id = 'P1-F1' and class_id = 'CPCOPY CAPITAL'"));

			// the target renumbered (RenumberRequest: a copy onto a new item, then the old one deleted): the new
			// id keeps the project's ranking, details and amount
			sql(new String[0][], new String[] { "update cp_projects set global_ranking = 4 where element_id = 'CPCOPY PROJECT' and element_item = 'P2'" });
			response = sent(new RenumberResponder().processRequest(sent(new RenumberRequest(target.cloneStripped(), "P3")), application,
					connection, Locale.US, session));
			assertEquals("", ((RenumberResponse)response).getMessage());
			CapitalProject renamed = (CapitalProject)projects(application, connection, session, projectElement).getElementItems().get(0);
			assertEquals("P3", renamed.getElementItem());
			assertEquals(4, renamed.getCapitalProjectInfo().getProjectRankings().getGlobalRanking());
			assertEquals(1, info(application, connection, session, renamed).getCapitalProjectInfo().getProjectTasks().getTasks().size());
			assertEquals(250, count("select sum(c.amount) from cells c join cell_key_elements k on k.version_id = c.version and k.class_id = c.class"
					+ " and k.year = c.year and k.key_id = c.key_id where k.element_id = 'CPCOPY PROJECT' and k.element_item = 'P3'"));
			assertEquals("the old id's cells are gone", 0, count("select count(*) from cells where key_id = 'P2-F1' and class = 'CPCOPY CAPITAL'"));
		} finally {
			sql(TABLES, new String[0]);
			connection.close();
		}
	}

	/** The project's details as CapitalPlanTransactions.getProjectInfo asks for them: of a stripped clone. */
	private static CapitalProject info(Application application, DBConnection connection, Session session, CapitalProject project) throws Exception {
		Response response = sent(new GetProjectInfoResponder().processRequest(sent(new GetProjectInfoRequest(new CapitalProject(project.cloneStripped()))),
				application, connection, Locale.US, session));
		assertTrue(response.toString(), response instanceof GetProjectInfoResponse);
		return ((GetProjectInfoResponse)response).getCapitalProject();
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

	/** Removes the test's rows of the tables given (and any left by an earlier run), then runs the statements. */
	private static void sql(String[][] tables, String[] statements) throws Exception {
		Connection c = DriverManager.getConnection(URL, "postgres", "");
		try {
			Statement s = c.createStatement();
			for (String[] table : tables)
				s.execute("delete from " + table[0] + " where " + table[1] + " like 'CPCOPY %'");
			for (String sql : statements)
				s.execute(sql);
		} finally {
			c.close();
		}
	}
}
