package com.zalvorio.Server.Responders.FreeFormReporting;

import static com.zalvorio.Server.Responders.ClientPipe.sent;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zalvorio.ClientServer.Data.CapitalPlan.ModelDataSet;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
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
import com.zalvorio.ClientServer.RequestResponse.CapitalPlan.Administration.LoadModelRequest;
import com.zalvorio.ClientServer.RequestResponse.CapitalPlan.Administration.LoadModelResponse;
import com.zalvorio.ClientServer.RequestResponse.CapitalPlan.Administration.UpdateModelRequest;
import com.zalvorio.ClientServer.RequestResponse.FreeFormReporting.ExecuteFreeFormReportRequest;
import com.zalvorio.ClientServer.RequestResponse.FreeFormReporting.ExecuteFreeFormReportResponse;
import com.zalvorio.ClientServer.RequestResponse.FreeFormReporting.GetFreeFormReportAsExcelRequest;
import com.zalvorio.ClientServer.RequestResponse.FreeFormReporting.GetFreeFormReportAsExcelResponse;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBConnectionTest;
import com.zalvorio.Server.Responders.CapitalPlan.Administration.LoadModelResponder;
import com.zalvorio.Server.Responders.CapitalPlan.Administration.UpdateModelResponder;

import java.io.ByteArrayInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Date;
import java.util.Locale;

import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperPrint;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The standard reports of Capital Planning and Plan Requests as the client runs them
 * (ExecuteFreeFormReportRequest, its responder: FreeFormReportMethods.executeFreeFormReport loads
 * the module's compiled designs, Templates/*.jasper built from the .jrxml beside them, lets the
 * details report's factory rearrange its sections, and fills them from the report's data source):
 * the project list by priority, the project details with its sub-reports, and the request
 * details, each over one project (request) P1 with an expenditure and a funding amount, a priority
 * and an attribute. The model is written as plain rows and P1 saved as the module's projects
 * table saves it (UpdateModelRequest), under this test's own names; requests and responses cross
 * serialized; the responders are called directly, behind the modules' licence checks.
 */
public class StandardReportsResponderTest {

	private static final String URL = System.getProperty("fmw.db.url", "jdbc:postgresql://127.0.0.1:5432/fmw");

	/** The model of a module: {p} its names' prefix, {m} its tables' prefix. */
	private static final String[] MODEL = {
		"insert into years (year, is_enabled) values ('{p} YEAR', 'Y')",
		"insert into elements (element_id, max_length) values ('{p} PROJECT', 10), ('{p} FUND', 10)",
		"insert into element_items (element_id, element_item, element_item_description) values ('{p} FUND', 'E1', 'Paving'), ('{p} FUND', 'F1', 'Taxes')",
		"insert into versions (version_id, version_comment) values ('{p} VERSION', 'plan')",
		"insert into classes (class_id, class_comment) values ('{p} CLASS', 'plan')",
		"insert into class_keys (class_id, element_id, physical_seq_no, display_seq_no) values ('{p} CLASS', '{p} PROJECT', 0, 0), ('{p} CLASS', '{p} FUND', 1, 1)",
		"insert into class_columns (class_id, column_id, physical_col_no, display_col_no, col_type) values ('{p} CLASS', 'AMOUNT', 0, 0, 0)",
		"insert into class_version_rels values ('{p} CLASS', '{p} VERSION')",
		"insert into version_class_years (version_id, class_id, year) values ('{p} VERSION', '{p} CLASS', '{p} YEAR')",
		"insert into security_user_objects select 'ADMIN', t, o, 7, 7, 7, 7, 7, 7, 7, 7, 7, 0 from (values ('Class', '{p} CLASS'), ('Version', '{p} VERSION'), ('Element', '{p} PROJECT'), ('Element', '{p} FUND')) v(t, o)",
		"insert into {m}_mapping (target_class_id, project_element_id, category_element_id, all_versions) values ('{p} CLASS', '{p} PROJECT', '{p} FUND', 'Y')",
		"insert into {m}_chart_elements values ('{p} FUND', 0, 'Y', 'Construction'), ('{p} FUND', 1, 'N', 'Property tax')",
		"insert into {m}_chart_element_ranges values ('{p} FUND', 0, 0, '', 'E1', 'E1', ''), ('{p} FUND', 1, 0, '', 'F1', 'F1', '')",
		"insert into {m}_detail_report_columns values (0, '{p} BUDGET') on conflict do nothing",
		"insert into {m}_priorities (priority_id, seq_no, description, lowest_range, highest_range, weighting) values ('{p} SAFETY', 1, 'Safety', 1, 10, 2)",
		"insert into {m}_attributes (attribute_id, seq_no, description, attribute_type) values ('{p} CONTRACTOR', 1, 'Contractor', 4)",
	};

	/** P1's amounts and details, written after P1 is saved ({d}: the details tables' infix); its priority is of every year. */
	private static final String[] DETAILS = {
		"insert into cell_keys (version_id, class_id, year, key_id, description) select '{p} VERSION', '{p} CLASS', '{p} YEAR', k, '' from (values ('P1-E1'), ('P1-F1')) v(k)",
		"insert into cell_key_elements select '{p} VERSION', '{p} CLASS', '{p} YEAR', k, e, i from (values ('P1-E1', '{p} PROJECT', 'P1'), ('P1-E1', '{p} FUND', 'E1'), ('P1-F1', '{p} PROJECT', 'P1'), ('P1-F1', '{p} FUND', 'F1')) v(k, e, i)",
		"insert into cells (version, class, year, key_id, level_no, item_no, column_no, amount) select '{p} VERSION', '{p} CLASS', '{p} YEAR', k, 0, 0, 1, a from (values ('P1-E1', 1500), ('P1-F1', -1200)) v(k, a)",
		"insert into {m}_{d}_priorities values ('{p} PROJECT', 'P1', '<-->', '{p} SAFETY', 7, 'urgent repair')",
		"insert into {m}_{d}_attributes (element_id, element_item, attribute_id, text_value) values ('{p} PROJECT', 'P1', '{p} CONTRACTOR', 'Acme Paving Ltd')",
	};

	/** Each table and the column that holds the test's names. */
	private static final String[][] TABLES = { { "cells", "class" }, { "cell_key_elements", "class_id" }, { "cell_keys", "class_id" },
		{ "{m}_{d}_priorities", "element_id" }, { "{m}_{d}_attributes", "element_id" }, { "{m}_priorities", "priority_id" },
		{ "{m}_attributes", "attribute_id" }, { "{m}_detail_report_columns", "caption" }, { "{m}_chart_element_ranges", "element_id" },
		{ "{m}_chart_elements", "element_id" }, { "{m}_{d}s", "element_id" }, { "security_user_element_items", "element_id" },
		{ "security_user_objects", "object_id" }, { "element_items", "element_id" }, { "{m}_mapping", "target_class_id" },
		{ "version_class_years", "class_id" }, { "class_version_rels", "class_id" }, { "class_columns", "class_id" },
		{ "class_keys", "class_id" }, { "classes", "class_id" }, { "versions", "version_id" }, { "elements", "element_id" },
		{ "years", "year" } };

	@BeforeClass
	public static void startServer() throws Exception {
		DBConnectionTest.startServer();
		DBConnectionTest.cleanUp();
	}

	@Test
	public void theProjectListAndTheProjectDetailsShowTheProjectsValues() throws Exception {
		Application application = Application.getInstance();
		DBConnection connection = application.createConnection();
		connection.setAutoCommit(true);
		User admin = application.getUserNoPassword(new User("ADMIN", ""));
		try {
			sql("CPSTD", "cp", "project", true, MODEL);
			ModelDataSet model = load(application, connection, new Session(1, admin));
			model.getCapitalProjects().getElement().getElementItems().add(new CapitalProject(project(model.getProjectElement(), admin)));
			model.getCapitalProjects().setChanged(true);
			sent(new UpdateModelResponder().processRequest(sent(new UpdateModelRequest(model.createUpdateSet())), application, connection,
					Locale.US, new Session(1, admin)));
			sql("CPSTD", "cp", "project", false, DETAILS);

			// the module entered again: its reports and its project
			Session session = new Session(2, admin);
			model = load(application, connection, session);
			CapitalReportParams list = new CapitalReportParams();
			list.getClassColumns().addAll(model.getCapitalClass().getClassColumns());
			String text = run(application, connection, session, model, "CPSTD", "CapitalProjectsByPriority", list);
			assertTrue(text, text.contains("|Capital Projects by Priority|"));
			list = new CapitalReportParams();
			list.getClassColumns().addAll(model.getCapitalClass().getClassColumns());
			String byDepartment = run(application, connection, session, model, "CPSTD", "CapitalProjectsByDeptPriority", list);
			assertTrue("a project with no department is listed under <Undefined>: " + byDepartment,
					byDepartment.contains("|<Undefined>|"));
			assertTrue("the funding group's header: " + text, text.contains("|Expenditures|Property tax|"));
			assertTrue("priority, expenditure, funding, total: " + text, text.contains("|P1|Main Street|14|1,500|1,200|0|0|1,200|"));

			String details = run(application, connection, session, model, "CPSTD", "CapitalProjectDetails", new ProjectDetailsReportParams());
			assertTrue(details, details.contains("|Capital Projects  CPSTD VERSION  CPSTD YEAR|Project: P1 Main Street|"));
			assertDetails(details, "CPSTD");
			assertTrue("funding by category: " + details, details.contains("|Funding|F1 Taxes|1,200||||1,200|"));
		} finally {
			sql("CPSTD", "cp", "project", true);
			connection.close();
		}
	}

	/** The request details: the same designs, filled from the request's data, in the module's own wording. */
	@Test
	public void theRequestDetailsShowTheRequestsValues() throws Exception {
		Application application = Application.getInstance();
		DBConnection connection = application.createConnection();
		connection.setAutoCommit(true);
		User admin = application.getUserNoPassword(new User("ADMIN", ""));
		try {
			sql("RQSTD", "rq", "request", true, MODEL);
			RequestModelDataSet model = loadRequests(application, connection, new Session(3, admin));
			model.getCapitalProjects().getElement().getElementItems().add(new PlanRequest(project(model.getMapping().getProjectElement(
					model.getClasses()), admin)));
			model.getCapitalProjects().setChanged(true);
			sent(new com.zalvorio.Server.Responders.Requests.Administration.UpdateModelResponder().processRequest(
					sent(new com.zalvorio.ClientServer.RequestResponse.Requests.Administration.UpdateModelRequest(
							(RequestModelDataSet)model.createUpdateSet())), application, connection, Locale.US, new Session(3, admin)));
			sql("RQSTD", "rq", "request", false, DETAILS);

			Session session = new Session(4, admin);
			model = loadRequests(application, connection, session);
			JasperPrint print = print(application, connection, session, model, "RQSTD", "PlanRequestDetails", new ProjectDetailsReportParams());
			String details = text(print);
			assertTrue(details, details.contains("|Plan Requests  RQSTD VERSION  RQSTD YEAR|Request: P1 Main Street|"));
			assertDetails(details, "RQSTD");
			assertTrue("revenues by category: " + details, details.contains("|Revenues|F1 Taxes|1,200||||1,200|"));

			// To Excel, as the client's report viewer asks for it: the sheet holds the report's figures
			byte[] xls = ((GetFreeFormReportAsExcelResponse)sent(new GetFreeFormReportAsExcelResponder().processRequest(
					sent(new GetFreeFormReportAsExcelRequest(print)), application, connection, Locale.US, session))).getXls();
			StringBuilder cells = new StringBuilder("|");
			for (Row row : new HSSFWorkbook(new ByteArrayInputStream(xls)).getSheetAt(0))
				for (Cell cell : row)
					cells.append(cell.toString()).append('|');
			assertTrue("the request and its revenues in the sheet: " + cells, cells.toString().contains("|Request: P1 Main Street|")
					&& cells.toString().contains("|F1 Taxes|1200.0|"));
		} finally {
			sql("RQSTD", "rq", "request", true);
			connection.close();
		}
	}

	/** What both details reports show of P1: its priority, its budget by category, its attribute. */
	private static void assertDetails(String details, String prefix) {
		assertTrue("the priority: " + details, details.contains("|Safety|7|14|urgent repair|Total|14|"));
		assertTrue("the budget's header: " + details, details.contains("|" + prefix + " BUDGET|"));
		assertTrue("expenditures by category: " + details, details.contains("|Expenditures|E1 Paving|1,500||||1,500|"));
		assertTrue("the attribute: " + details, details.contains("|Contractor|Acme Paving Ltd|"));
	}

	/** P1 as the projects table adds it, viewable and changeable by ADMIN. */
	private static ElementItem project(Element element, User admin) {
		ElementItem item = new ElementItem(element, "P1");
		ObjectSecurity os = new ObjectSecurity(admin, item, new int[] { 6, 7, 6, 7, 7, 7, 7, 7, 7, 0 });
		item.setSecurityAccess(os);
		item.getUserSecurity().addElement(os);
		item.setSecurityChanged(true);
		item.setElementItemDescription("Main Street");
		item.setWhoLastUpdated(admin);
		item.setWhenLastUpdated(new Date());
		item.setChanged(true);
		return item;
	}

	/**
	 * The module's report of the id over the module's projects, given the parameters as the
	 * client's report dialog sets them, sent and run as the client runs it; the texts of the
	 * printed report, each followed by "|".
	 */
	private static String run(Application application, DBConnection connection, Session session, ModelDataSet model, String prefix,
			String id, CapitalReportParams params) throws Exception {
		return text(print(application, connection, session, model, prefix, id, params));
	}

	/** The module's report of the id, run as run() runs it, as the client receives it. */
	private static JasperPrint print(Application application, DBConnection connection, Session session, ModelDataSet model, String prefix,
			String id, CapitalReportParams params) throws Exception {
		FreeFormReport report = null;
		for (FreeFormReport r : model.getReports())
			if (r.getId().equals(id))
				report = r;
		for (ElementItem item : model.getCapitalProjects().getElement().getElementItems())
			params.getProjects().add((CapitalProject)item);
		params.setVersion(model.getVersions().get(model.getVersions().indexOf(new Version(prefix + " VERSION"))));
		params.setYear(model.getYears().get(model.getYears().indexOf(new Year(prefix + " YEAR"))));
		report.setParams(params);
		Response response = sent(new ExecuteFreeFormReportResponder().processRequest(sent(new ExecuteFreeFormReportRequest(report)),
				application, connection, Locale.US, session));
		JasperPrint print = ((ExecuteFreeFormReportResponse)response).getReportPrinter();
		assertNotNull("report " + id + " runs", print);
		return print;
	}

	/** The texts of the printed report, each followed by "|". */
	public static String text(JasperPrint print) {
		StringBuilder text = new StringBuilder("|");
		for (Object page : print.getPages())
			for (Object element : ((JRPrintPage)page).getElements())
				if (element instanceof JRPrintText)
					text.append(((JRPrintText)element).getText()).append('|');
		return text.toString();
	}

	private static ModelDataSet load(Application application, DBConnection connection, Session session) throws Exception {
		Response response = sent(new LoadModelResponder().processRequest(sent(new LoadModelRequest()), application, connection,
				Locale.US, session));
		return ((LoadModelResponse)response).getModelDataSet();
	}

	private static RequestModelDataSet loadRequests(Application application, DBConnection connection, Session session) throws Exception {
		Response response = sent(new com.zalvorio.Server.Responders.Requests.Administration.LoadModelResponder().processRequest(
				sent(new com.zalvorio.ClientServer.RequestResponse.Requests.Administration.LoadModelRequest()), application, connection,
				Locale.US, session));
		return ((com.zalvorio.ClientServer.RequestResponse.Requests.Administration.LoadModelResponse)response).getModelDataSet();
	}

	/**
	 * Removes the module's rows of the test's names if asked (and so any left by an earlier run),
	 * then runs the statements; the prefixes fill in the tables' and names' parts.
	 */
	private static void sql(String prefix, String module, String details, boolean remove, String... statements) throws Exception {
		Connection c = DriverManager.getConnection(URL, "postgres", "");
		try {
			Statement s = c.createStatement();
			if (remove)
				for (String[] table : TABLES)
					s.execute(fill("delete from " + table[0] + " where " + table[1] + " like '{p} %'", prefix, module, details));
			for (String sql : statements)
				s.execute(fill(sql, prefix, module, details));
		} finally {
			c.close();
		}
	}

	private static String fill(String sql, String prefix, String module, String details) {
		return sql.replace("{p}", prefix).replace("{m}", module).replace("{d}", details);
	}
}
