package com.zalvorio.Server.Responders.CapitalPlan;

import static com.zalvorio.Server.Responders.ClientPipe.sent;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Attribute;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelDataSet;
import com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details.ProjectPriority;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectInfo;
import com.zalvorio.ClientServer.Data.CapitalPlan.Reporting.CapitalReportParams;
import com.zalvorio.ClientServer.Data.CapitalPlan.Reporting.ProjectDetailsReportParams;
import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReport;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.RequestResponse.CapitalPlan.Administration.LoadModelRequest;
import com.zalvorio.ClientServer.RequestResponse.CapitalPlan.Administration.LoadModelResponse;
import com.zalvorio.ClientServer.RequestResponse.CapitalPlan.Administration.UpdateModelRequest;
import com.zalvorio.ClientServer.RequestResponse.CapitalPlan.Administration.UpdateModelResponse;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBConnectionTest;
import com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting.ProjectDetailsDescriptionDatasource;
import com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting.ProjectDetailsGalleryDatasource;
import com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting.ProjectDetailsPrioritiesDatasource;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.FreeFormReporting.FreeFormReportDatasourceFactory;
import com.zalvorio.Server.Responders.CapitalPlan.Administration.LoadModelResponder;
import com.zalvorio.Server.Responders.CapitalPlan.Administration.UpdateModelResponder;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.sf.jasperreports.engine.JRRewindableDataSource;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The data that Capital Planning's standard reports read (db/capital_reports.sql): the module's
 * own reports, as the module lists them (LoadModelRequest), are given their parameters as the
 * report dialogs set them and their data sources are created as ExecuteFreeFormReportRequest's
 * responder creates them (FreeFormReportMethods.executeFreeFormReport: the report's factory,
 * by class name; the compiled designs it would then fill are missing). The project details
 * report of more than five projects loads their documents, images, priorities and attributes at
 * once, the events and tasks reports their events and tasks; each project's rows reach that
 * project. Six projects are saved as the projects table does (UpdateModelRequest), their details
 * written as plain rows, under this test's own names.
 */
public class CapitalReportsResponderTest {

	private static final String URL = System.getProperty("fmw.db.url", "jdbc:postgresql://127.0.0.1:5432/fmw");

	private static final String[] MODEL = {
		"insert into years (year, is_enabled) values ('CPREP YEAR', 'Y')",
		"insert into elements (element_id, max_length) values ('CPREP PROJECT', 10), ('CPREP FUND', 10)",
		"insert into versions (version_id, version_comment) values ('CPREP VERSION', 'capital')",
		"insert into classes (class_id, class_comment) values ('CPREP CAPITAL', 'capital')",
		"insert into class_keys (class_id, element_id, physical_seq_no) values ('CPREP CAPITAL', 'CPREP PROJECT', 0), ('CPREP CAPITAL', 'CPREP FUND', 1)",
		"insert into class_columns (class_id, column_id, physical_col_no, col_type) values ('CPREP CAPITAL', 'AMOUNT', 0, 0)",
		"insert into class_version_rels values ('CPREP CAPITAL', 'CPREP VERSION')",
		"insert into version_class_years (version_id, class_id, year) values ('CPREP VERSION', 'CPREP CAPITAL', 'CPREP YEAR')",
		"insert into cp_mapping (target_class_id, project_element_id, category_element_id, all_versions) values ('CPREP CAPITAL', 'CPREP PROJECT', 'CPREP FUND', 'Y')",
		"insert into cp_priorities (priority_id, seq_no, description, lowest_range, highest_range, weighting) values ('CPREP SAFETY', 1, 'Safety', 1, 10, 2)",
		"insert into cp_attributes (attribute_id, seq_no, description, attribute_type) values ('CPREP CONTRACTOR', 1, 'Contractor', 4)",
	};

	/** The details of P1 and a task of P6, written after the projects are saved. */
	private static final String[] DETAILS = {
		"insert into cp_documents values ('CPREP PROJECT', 'P1', 'Plan', '//plans/p1.pdf', 'approved')",
		"insert into cp_images values ('CPREP PROJECT', 'P1', 0, 'site', '\\x01020304')",
		"insert into cp_project_priorities values ('CPREP PROJECT', 'P1', 'CPREP YEAR', 'CPREP SAFETY', 7, 'urgent')",
		"insert into cp_project_attributes (element_id, element_item, attribute_id, text_value) values ('CPREP PROJECT', 'P1', 'CPREP CONTRACTOR', 'Acme')",
		"insert into cp_project_events values ('CPREP PROJECT', 'P1', 0, 2, '2026-05-01', 'ADMIN', 'Tender', 1250.5, 'first')",
		"insert into cp_project_tasks values ('CPREP PROJECT', 'P1', 0, 'T1', 'Survey', 'Roads', '2026-06-01', 'asap'), ('CPREP PROJECT', 'P6', 0, 'T6', 'Pave', 'Roads', null, '')",
	};

	private static final String[][] TABLES = { { "cp_documents", "element_id" }, { "cp_images", "element_id" },
		{ "cp_project_priorities", "element_id" }, { "cp_project_attributes", "element_id" }, { "cp_project_events", "element_id" },
		{ "cp_project_tasks", "element_id" }, { "cp_priorities", "priority_id" }, { "cp_attributes", "attribute_id" },
		{ "cp_projects", "element_id" }, { "security_user_element_items", "element_id" }, { "element_items", "element_id" },
		{ "cp_mapping", "target_class_id" }, { "version_class_years", "class_id" }, { "class_version_rels", "class_id" },
		{ "class_columns", "class_id" }, { "class_keys", "class_id" }, { "classes", "class_id" }, { "versions", "version_id" },
		{ "elements", "element_id" }, { "years", "year" } };

	@BeforeClass
	public static void startServer() throws Exception {
		DBConnectionTest.startServer();
		DBConnectionTest.cleanUp();
	}

	@Test
	public void theReportsDataSourcesReadEachProjectsDetails() throws Exception {
		Application application = Application.getInstance();
		DBConnection connection = application.createConnection();
		connection.setAutoCommit(true);
		User admin = application.getUserNoPassword(new User("ADMIN", ""));
		try {
			sql(TABLES, MODEL);
			ModelDataSet model = load(application, connection, new Session(1, admin));
			for (int i = 1; i <= 6; i++) {
				ElementItem item = new ElementItem(model.getProjectElement(), "P" + i);
				ObjectSecurity os = new ObjectSecurity(admin, item, new int[] { 6, 7, 6, 7, 7, 7, 7, 7, 7, 0 });
				item.setSecurityAccess(os);
				item.getUserSecurity().addElement(os);
				item.setSecurityChanged(true);
				item.setElementItemDescription("Road " + i);
				item.setWhoLastUpdated(admin);
				item.setWhenLastUpdated(new Date());
				item.setChanged(true);
				model.getCapitalProjects().getElement().getElementItems().add(new CapitalProject(item));
			}
			model.getCapitalProjects().setChanged(true);
			Response response = sent(new UpdateModelResponder().processRequest(sent(new UpdateModelRequest(model.createUpdateSet())),
					application, connection, Locale.US, new Session(1, admin)));
			assertNotNull(response.toString(), (UpdateModelResponse)response);
			sql(new String[0][], DETAILS);

			// the module entered again: its reports and projects
			Session session = new Session(2, admin);
			model = load(application, connection, session);
			Version version = model.getVersions().get(model.getVersions().indexOf(new Version("CPREP VERSION")));
			Year year = model.getYears().get(model.getYears().indexOf(new Year("CPREP YEAR")));
			assertEquals(6, model.getCapitalProjects().getElement().getElementItems().size());

			ProjectDetailsReportParams details = new ProjectDetailsReportParams();
			for (ElementItem item : model.getCapitalProjects().getElement().getElementItems())
				details.getProjects().add((CapitalProject)item);
			CapitalProjectInfo p1 = run(application, connection, session, model, "CapitalProjectDetails", details, version, year).get(0)
					.getCapitalProjectInfo();
			assertEquals("//plans/p1.pdf", p1.getProjectGalleryInfo().getDocumentLinks().get(0).getDocumentPath());
			assertEquals("site", p1.getProjectGalleryInfo().getImages().get(0).getDescription());
			assertArrayEquals(new byte[] { 1, 2, 3, 4 }, p1.getProjectGalleryInfo().getImages().get(0).getImage().getImageData());
			ProjectPriority priority = p1.getProjectPriorities().getProjectPriority(year, "CPREP SAFETY", model.getPriorities().getPriorities());
			assertEquals(7, priority.getValue());
			assertEquals("urgent", priority.getComment());
			assertEquals("Acme", p1.getProjectAttributes().getProjectAttribute(new Attribute("CPREP CONTRACTOR")).getText());

			// the events and tasks dialogs hold details parameters too (ProjectEventsReportUIManager)
			CapitalReportParams events = new ProjectDetailsReportParams();
			events.getProjects().add((CapitalProject)model.getCapitalProjects().getElement().getElementItems().get(0));
			p1 = run(application, connection, session, model, "CapitalProjectEvents", events, version, year).get(0).getCapitalProjectInfo();
			assertEquals(1, p1.getProjectEvents().getEvents().size());
			assertEquals("Tender", p1.getProjectEvents().getEvents().get(0).getDescription());
			assertEquals(1250.5, p1.getProjectEvents().getEvents().get(0).getAmount(), 0.001);

			CapitalReportParams tasks = new ProjectDetailsReportParams();
			for (ElementItem item : model.getCapitalProjects().getElement().getElementItems())
				tasks.getProjects().add((CapitalProject)item);
			List<CapitalProject> reported = run(application, connection, session, model, "CapitalProjectTasks", tasks, version, year);
			assertEquals(6, reported.size());
			assertEquals("Survey", reported.get(0).getCapitalProjectInfo().getProjectTasks().getTasks().get(0).getDescription());
			assertEquals(0, reported.get(1).getCapitalProjectInfo().getProjectTasks().getTasks().size());
			assertEquals("T6", reported.get(5).getCapitalProjectInfo().getProjectTasks().getTasks().get(0).getTaskNo());
		} finally {
			sql(TABLES, new String[0]);
			connection.close();
		}
	}

	@Test
	public void aRewoundDataSourceStartsAgainAtItsFirstRow() throws Exception {
		ProjectDetailsReportParams firstImageOnly = new ProjectDetailsReportParams();
		firstImageOnly.setIncludeFirstImageOnly(true);
		JRRewindableDataSource[] sources = { new ProjectDetailsPrioritiesDatasource(null, null, Collections.<ProjectPriority>nCopies(2, null)),
				new ProjectDetailsDescriptionDatasource(null, null, null, null), new ProjectDetailsGalleryDatasource(null, null, firstImageOnly, null) };
		int[] rows = { 2, 1, 1 };
		for (int i = 0; i < sources.length; i++) {
			while (sources[i].next());
			sources[i].moveFirst();
			int n = 0;
			while (sources[i].next())
				n++;
			assertEquals(sources[i].getClass().getSimpleName(), rows[i], n);
		}
	}

	/**
	 * The module's report of the id, given the parameters as the client sends them, its data source
	 * created as executeFreeFormReport creates it; the projects the report then holds.
	 */
	private static List<CapitalProject> run(Application application, DBConnection connection, Session session, ModelDataSet model,
			String id, CapitalReportParams params, Version version, Year year) throws Exception {
		FreeFormReport report = model.getReports().get(model.getReports().indexOf(new FreeFormReport(1, id)));
		params.setVersion(version);
		params.setYear(year);
		report.setParams(params);
		report = sent(report);
		FreeFormReportDatasourceFactory factory = Class.forName(report.getDataSourceFactory()).asSubclass(FreeFormReportDatasourceFactory.class)
				.getDeclaredConstructor().newInstance();
		assertNotNull(factory.createDatasource(application, connection, Locale.US, session, report));
		return ((CapitalReportParams)report.getParams()).getProjects();
	}

	private static ModelDataSet load(Application application, DBConnection connection, Session session) throws Exception {
		Response response = sent(new LoadModelResponder().processRequest(sent(new LoadModelRequest()), application, connection,
				Locale.US, session));
		return ((LoadModelResponse)response).getModelDataSet();
	}

	/** Removes the test's rows of the tables given (and any left by an earlier run), then runs the statements. */
	private static void sql(String[][] tables, String[] statements) throws Exception {
		Connection c = DriverManager.getConnection(URL, "postgres", "");
		try {
			Statement s = c.createStatement();
			for (String[] table : tables)
				s.execute("delete from " + table[0] + " where " + table[1] + " like 'CPREP %'");
			for (String sql : statements)
				s.execute(sql);
		} finally {
			c.close();
		}
	}
}
