package com.zalvorio.Server.Responders.CapitalPlan;

import static com.zalvorio.Server.Responders.ClientPipe.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalvorio.ClientServer.Data.CapitalPlan.ModelDataSet;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Attribute;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Priority;
import com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details.FundRanking;
import com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details.ProjectAttribute;
import com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details.ProjectPriority;
import com.zalvorio.ClientServer.Data.CapitalPlan.Reporting.CapitalProjectReportInfoLoadParams;
import com.zalvorio.ClientServer.Data.General.Template.TemplateCell;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.RequestResponse.CapitalPlan.Reporting.GetProjectReportingSetRequest;
import com.zalvorio.ClientServer.RequestResponse.CapitalPlan.Reporting.GetProjectReportingSetResponse;
import com.zalvorio.Server.Responders.CapitalPlan.Reporting.GetProjectReportingSetResponder;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.RequestResponse.CapitalPlan.Administration.GetProjectInfoRequest;
import com.zalvorio.ClientServer.RequestResponse.CapitalPlan.Administration.GetProjectInfoResponse;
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
import com.zalvorio.Server.Responders.CapitalPlan.Administration.GetProjectInfoResponder;
import com.zalvorio.Server.Responders.CapitalPlan.Administration.GetProjectsResponder;
import com.zalvorio.Server.Responders.CapitalPlan.Administration.LoadModelResponder;
import com.zalvorio.Server.Responders.CapitalPlan.Administration.UpdateModelResponder;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A capital project's other detail saves as the client runs them (db/capital_project_saves.sql): a
 * description user cell, a priority, an attribute and a fund ranking are set on a saved project, each
 * flagged changed, the model saved (UpdateModelRequest), and read back: the cell as the client loads the
 * model (LoadModelRequest; the client keeps its own description when it opens a project), the priority
 * and attribute as it opens the project (GetProjectInfoRequest), the fund ranking as the ranking panel
 * loads the projects (GetProjectReportingSetRequest). Set up as ProjectDetailsResponderTest, under its own names.
 */
public class ProjectSavesResponderTest {

	private static final String URL = System.getProperty("fmw.db.url", "jdbc:postgresql://127.0.0.1:5432/fmw");

	private static final String[] MODEL = {
		"insert into years (year, is_enabled) values ('JUNITS YEAR', 'Y')",
		"insert into elements (element_id, max_length) values ('JUNITS PROJECT', 10), ('JUNITS FUND', 10)",
		"insert into versions (version_id, version_comment) values ('JUNITS VERSION', 'capital')",
		"insert into classes (class_id, class_comment) values ('JUNITS CAPITAL', 'capital')",
		"insert into class_keys (class_id, element_id, physical_seq_no) values ('JUNITS CAPITAL', 'JUNITS PROJECT', 1), ('JUNITS CAPITAL', 'JUNITS FUND', 2)",
		"insert into class_columns (class_id, column_id, physical_col_no, col_type) values ('JUNITS CAPITAL', 'AMOUNT', 1, 0)",
		"insert into class_version_rels values ('JUNITS CAPITAL', 'JUNITS VERSION')",
		"insert into version_class_years (version_id, class_id, year) values ('JUNITS VERSION', 'JUNITS CAPITAL', 'JUNITS YEAR')",
		"insert into cp_mapping (target_class_id, project_element_id, category_element_id, all_versions) values ('JUNITS CAPITAL', 'JUNITS PROJECT', 'JUNITS FUND', 'Y')",
		"insert into cp_priorities (priority_id, seq_no, description, lowest_range, highest_range, weighting) values ('JUNITS PRIORITY', 1, 'Safety', 1, 10, 2)",
		"insert into cp_attributes (attribute_id, seq_no, description, attribute_type) values ('JUNITS TEXT', 1, 'Contractor', 4)",
		"insert into cp_desc_tmpl_cols_rows (template_id, col_or_row, seq_no, size) values ('JUNITS TEMPLATE', 'C', 0, 500), ('JUNITS TEMPLATE', 'R', 0, 90)",
		"insert into cp_desc_tmpl_cells (template_id, row_no, col_no, cell_type) values ('JUNITS TEMPLATE', 0, 0, 1)",
	};

	/** Each table and the column that holds the test's ids. */
	private static final String[][] TABLES = { { "cp_desc_user_cells", "element_id" }, { "cp_project_priorities", "element_id" },
		{ "cp_project_attributes", "element_id" }, { "cp_project_fund_ranks", "element_id" }, { "cp_priorities", "priority_id" },
		{ "cp_attributes", "attribute_id" },
		{ "cp_desc_tmpl_cells", "template_id" }, { "cp_desc_tmpl_cols_rows", "template_id" }, { "cp_projects", "element_id" },
		{ "security_user_element_items", "element_id" }, { "element_items", "element_id" }, { "cp_mapping", "target_class_id" },
		{ "version_class_years", "class_id" }, { "class_version_rels", "class_id" }, { "class_columns", "class_id" },
		{ "class_keys", "class_id" }, { "classes", "class_id" }, { "versions", "version_id" }, { "elements", "element_id" },
		{ "years", "year" } };

	@BeforeClass
	public static void startServer() throws Exception {
		DBConnectionTest.startServer();
		DBConnectionTest.cleanUp();
	}

	@Test
	public void savedCellPriorityAttributeAndFundRankingAreReadBack() throws Exception {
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
			ModelDataSet model = ((LoadModelResponse)response).getModelDataSet();
			Element projectElement = model.getMapping().getProjectElement(model.getClasses());
			assertEquals("JUNITS PROJECT", projectElement.getElementId());
			Year year = model.getYears().get(model.getYears().indexOf(new Year("JUNITS YEAR")));

			// a project, saved as the projects table does
			ElementItem item = new ElementItem(projectElement, "P300");
			ObjectSecurity os = new ObjectSecurity(admin, item, new int[] { 6, 7, 6, 7, 7, 7, 7, 7, 7, 0 });
			item.setSecurityAccess(os);
			item.getUserSecurity().addElement(os);
			item.setSecurityChanged(true);
			item.setElementItemDescription("Tunnel");
			item.setWhoLastUpdated(admin);
			item.setWhenLastUpdated(new Date());
			item.setChanged(true);
			model.getCapitalProjects().getElement().getElementItems().add(new CapitalProject(item));
			model.getCapitalProjects().setChanged(true);
			save(application, connection, session, model);
			CapitalProject project = (CapitalProject)projects(application, connection, session, projectElement).getElementItems().firstElement();
			model.getCapitalProjects().setElement(project.getElement());
			project.setCapitalProjectInfo(info(application, connection, session, project).getCapitalProjectInfo());

			// the panels choose a template and fill its user cell, a priority, an attribute and a fund's ranking
			project.getCapitalProjectInfo().setDescriptionTemplate("JUNITS TEMPLATE");
			project.setDescriptionTemplateChanged(true);
			TemplateCell cell = model.getDescriptionTemplates().getTemplate("JUNITS TEMPLATE")
					.getTemplateDefinition().getCell(0, 0).cloneCell();
			cell.setText("Two lanes");
			project.getCapitalProjectInfo().getDescriptionUserCells(year).add(cell);
			List<Priority> priorities = model.getPriorities().getPriorities();
			ProjectPriority priority = new ProjectPriority(priorities.get(priorities.indexOf(new Priority("JUNITS PRIORITY"))));
			priority.setValue(7);
			priority.setComment("school nearby");
			project.getCapitalProjectInfo().getProjectPriorities().getProjectPriorities().put(year, new ArrayList<ProjectPriority>(Arrays.asList(priority)));
			ProjectAttribute attribute = new ProjectAttribute(new Attribute("JUNITS TEXT"));
			attribute.setText("Acme");
			attribute.setComment("tendered");
			project.getCapitalProjectInfo().getProjectAttributes().getProjectAttributes().add(attribute);
			ElementItem fund = new ElementItem(new Element("JUNITS FUND"), "F1");
			project.getCapitalProjectInfo().getProjectRankings().setFundRanking(fund, 4);
			project.getCapitalProjectInfo().getProjectRankings().setFundCutOff(fund, true);
			project.setDescriptionUserCellsChanged(true);
			project.setPrioritiesChanged(true);
			project.setAttributesChanged(true);
			project.setFundRankingsChanged(true);
			project.setChanged(true);
			model.getCapitalProjects().setChanged(true);
			save(application, connection, session, model);

			// the description as the client loads the model, the rest as it opens the project
			response = sent(new LoadModelResponder().processRequest(sent(new LoadModelRequest()), application, connection, Locale.US, session));
			assertTrue(response.toString(), response instanceof LoadModelResponse);
			CapitalProject loaded = (CapitalProject)((LoadModelResponse)response).getModelDataSet().getCapitalProjects().getElement()
					.getElementItems().firstElement();
			assertEquals("JUNITS TEMPLATE", loaded.getCapitalProjectInfo().getDescriptionTemplate());
			assertEquals(1, loaded.getCapitalProjectInfo().getDescriptionUserCells(year).size());
			cell = loaded.getCapitalProjectInfo().getDescriptionUserCells(year).get(0);
			assertEquals(0, cell.getCurrRowIndex());
			assertEquals(0, cell.getCurrColIndex());
			assertEquals("Two lanes", cell.getText());
			CapitalProject read = info(application, connection, session, project);
			ProjectPriority p = (ProjectPriority)read.getCapitalProjectInfo().getProjectPriorities().getProjectPriorities().get(year).get(0);
			assertEquals("JUNITS PRIORITY", p.getPriority().getId());
			assertEquals(7, p.getValue());
			assertEquals("school nearby", p.getComment());
			assertEquals(1, read.getCapitalProjectInfo().getProjectAttributes().getProjectAttributes().size());
			ProjectAttribute a = read.getCapitalProjectInfo().getProjectAttributes().getProjectAttributes().get(0);
			assertEquals("JUNITS TEXT", a.getAttribute().getId());
			assertEquals("Acme", a.getText());
			assertEquals("tendered", a.getComment());
			assertFalse(a.isYesNo());

			// the fund ranking as the ranking panel loads the projects
			CapitalProjectReportInfoLoadParams params = new CapitalProjectReportInfoLoadParams();
			params.setLoadNonViewable(true);
			params.setLoadFundRankings(true);
			params.setVersion(model.getVersions().firstElement());
			params.setYear(year);
			response = sent(new GetProjectReportingSetResponder().processRequest(sent(new GetProjectReportingSetRequest(params)),
					application, connection, Locale.US, session));
			assertTrue(response.toString(), response instanceof GetProjectReportingSetResponse);
			CapitalProject ranked = (CapitalProject)((GetProjectReportingSetResponse)response).getElement().getElementItems().firstElement();
			assertEquals("P300", ranked.getElementItem());
			assertEquals(1, ranked.getCapitalProjectInfo().getProjectRankings().getFundRankings().size());
			FundRanking r = ranked.getCapitalProjectInfo().getProjectRankings().getFundRankings().get(0);
			assertEquals("F1", r.getFund().getElementItem());
			assertEquals(4, r.getRank());
			assertTrue(r.isCutOff());
		} finally {
			model(false);
			connection.close();
		}
	}

	/** The project's details as CapitalPlanTransactions.getProjectInfo asks for them: of a stripped clone. */
	private static CapitalProject info(Application application, DBConnection connection, Session session, CapitalProject project) throws Exception {
		CapitalProject loaded = new CapitalProject(project.cloneStripped());
		Response response = sent(new GetProjectInfoResponder().processRequest(sent(new GetProjectInfoRequest(loaded)), application,
				connection, Locale.US, session));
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

	/** Writes the model's rows, or removes them (and any left by an earlier run). */
	private static void model(boolean write) throws Exception {
		Connection c = DriverManager.getConnection(URL, "postgres", "");
		try {
			Statement s = c.createStatement();
			for (String[] table : TABLES)
				s.execute("delete from " + table[0] + " where " + table[1] + " like 'JUNITS %'");
			if (write)
				for (String sql : MODEL)
					s.execute(sql);
		} finally {
			c.close();
		}
	}
}
