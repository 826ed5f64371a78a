package com.zalvorio.AddIns.Cambridge;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zalvorio.AddIns.AddInsModel;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelDataSet;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.ClientServer.Data.CapitalPlan.Reporting.ProjectDetailsReportParams;
import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReport;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.RequestResponse.CapitalPlan.Administration.LoadModelRequest;
import com.zalvorio.ClientServer.RequestResponse.CapitalPlan.Administration.LoadModelResponse;
import com.zalvorio.ClientServer.RequestResponse.FreeFormReporting.ExecuteFreeFormReportRequest;
import com.zalvorio.ClientServer.RequestResponse.FreeFormReporting.ExecuteFreeFormReportResponse;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.CapitalPlan.Administration.LoadModelResponder;
import com.zalvorio.Server.Responders.FreeFormReporting.ExecuteFreeFormReportResponder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Locale;

import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.xml.JRXmlLoader;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Cambridge's Capital Planning reports, run as the client runs a Capital report
 * (ExecuteFreeFormReportRequest) whose row in free_form_reports names the Cambridge data source
 * factory: the project details (CambridgeProjectDetailsReportDatasourceFactory) show project P1's
 * priorities as camb_pr_ret_vw reads them from the "Priority" class (the selection code chosen
 * for each criterion, its score and comment); the status report
 * (CambridgeProjectStatusReportDatasourceFactory, with the customer's designs stored as System
 * admin stores them) shows P1's funds by category from the Capital Planning class
 * (camb_cf_funds_vw), its events as status history (camb_cf_status_vw) and its forecast line
 * items as changes (camb_cf_change_vw).
 */
public class CambridgeAddInsTest {

	private static final String URL = System.getProperty("fmw.db.url", "jdbc:postgresql://127.0.0.1:5432/fmw");
	private static final String[] PRIORITY_KEY = { "Job Code", "Priority Criteria", "Priority Selection Code" }, CAPITAL_KEY = { "Job Code", "CAMB CATEGORY" };
	private static final String[] CLASSES = { "Priority", "CAMB CAPITAL" }, ELEMENTS = { "Job Code", "Priority Criteria", "Priority Selection Code", "CAMB CATEGORY" };
	private static final String[] VERSIONS = { "Priority", "CAMB VERSION" }, YEARS = { "CAMB YEAR" };
	private static final String[] REPORTS = { "CapitalProjectDetails", "CambridgeProjectStatus" };

	@BeforeClass
	public static void startServer() throws Exception {
		AddInsModel.startServer();
	}

	@Test
	public void theProjectDetailsShowThePrioritiesChosen() throws Exception {
		Application application = Application.getInstance();
		DBConnection connection = application.createConnection();
		connection.setAutoCommit(true);
		Session session = new Session(1, application.getUserNoPassword(new User("ADMIN", "")));
		try {
			model();
			AddInsModel.sql("insert into free_form_reports (report_id, report_type, data_source_factory) values ('CapitalProjectDetails', 1, "
					+ "'com.zalvorio.AddIns.Cambridge.CapitalDetailReport.CambridgeProjectDetailsReportDatasourceFactory')");
			String text = run(application, connection, session, "CapitalProjectDetails");
			assertTrue("criterion 01's chosen code, its score and comment: " + text, text.contains("|High need|8|8|urgent repair|"));
			assertTrue("criterion 02's: " + text, text.contains("|High risk|5|5||Total|13|"));
		} finally {
			remove();
			connection.close();
		}
	}

	@Test
	public void theStatusReportShowsTheFundsTheHistoryAndTheChanges() throws Exception {
		Application application = Application.getInstance();
		DBConnection connection = application.createConnection();
		connection.setAutoCommit(true);
		Session session = new Session(2, application.getUserNoPassword(new User("ADMIN", "")));
		try {
			model();
			AddInsModel.sql("insert into free_form_reports (report_id, report_type, description, data_source_factory) values ('CambridgeProjectStatus', 1, "
					+ "'Project status', 'com.zalvorio.AddIns.Cambridge.CapitalStatusReport.CambridgeProjectStatusReportDatasourceFactory')");
			String status = "com.zalvorio.AddIns.Cambridge.CapitalStatusReport.CambridgeProjectStatusReportDatasource";
			template("MAIN_TEMPLATE", "<import value=\"" + status + "\"/><field name=\"ProjectId\" class=\"java.lang.String\"/><detail><band height=\"45\">"
					+ subreport(status, "Funds", 0) + subreport(status, "History", 15) + subreport(status, "Changes", 30) + "</band></detail>");
			template("FUNDS_TEMPLATE", rows("BudRowTitle-Grp", "BudRowTitle-CatItemAndDesc", "Budget", "Actuals", "Forecast", "Perc", "Unexpended"));
			template("HISTORY_TEMPLATE", rows("RowTitle", "Perc", "Status", "Comment"));
			template("CHANGES_TEMPLATE", rows("CategoryItemAndDesc", "RowTitle", "Forecast", "Comment"));
			String text = run(application, connection, session, "CambridgeProjectStatus");
			assertTrue("the expenses' budget, actuals, forecast, percent spent and unexpended: " + text,
					text.contains("|Expenses|E1 Paving|1000.0|400.0|900.0|40.0|600.0|"));
			assertTrue("the revenue's: " + text, text.contains("|Revenue|F1 Taxes|-1000.0|-400.0|-900.0|40.0|-600.0|"));
			assertTrue("the event as status history: " + text, text.contains("|2024-05-01|40.0|On schedule|design done|"));
			assertTrue("the forecast line as a change: " + text, text.contains("|E1 Paving|Scope added|150.0|approved|"));
		} finally {
			remove();
			connection.close();
		}
	}

	/**
	 * Project P1 of the Capital Planning class (keyed by job and category, its budget, actuals and
	 * forecast columns; a forecast line item; an event), and its priorities in the "Priority" class.
	 */
	private static void model() throws Exception {
		remove();
		AddInsModel.model("Priority", "Priority", "CAMB YEAR", PRIORITY_KEY, "SELECTED", "SCORE", "POINTS", "COMMENT");
		AddInsModel.model("CAMB CAPITAL", "CAMB VERSION", "CAMB YEAR", CAPITAL_KEY, "Budget", "Actuals", "Forecast");
		AddInsModel.items("Job Code", "P1", "Main Street");
		AddInsModel.items("Priority Criteria", "01", "Need", "02", "Risk");
		AddInsModel.items("Priority Selection Code", "01A", "High need", "01B", "Low need", "02A", "High risk");
		AddInsModel.items("CAMB CATEGORY", "E1", "Paving", "F1", "Taxes");
		AddInsModel.sql("insert into cp_mapping (target_class_id, project_element_id, category_element_id, all_versions) values ('CAMB CAPITAL', 'Job Code', 'CAMB CATEGORY', 'Y')",
				"insert into cp_chart_elements values ('CAMB CATEGORY', 0, 'Y', 'Construction'), ('CAMB CATEGORY', 1, 'N', 'Property tax')",
				"insert into cp_chart_element_ranges values ('CAMB CATEGORY', 0, 0, '', 'E1', 'E9', ''), ('CAMB CATEGORY', 1, 0, '', 'F1', 'F9', '')",
				"insert into cp_projects (element_id, element_item) values ('Job Code', 'P1')",
				"insert into security_user_element_items values ('ADMIN', 'Job Code', 'P1', 7, 7, 7, 7, 7)",
				"insert into cp_project_events (element_id, element_item, seq_no, event_date, author, description, amount, comment) values "
						+ "('Job Code', 'P1', 0, '2024-05-01', 'ADMIN', 'On schedule', 40, 'design done')");
		AddInsModel.key("Priority", "Priority", "CAMB YEAR", PRIORITY_KEY, new String[] { "P1", "01", "01A" }, 1, 8);
		AddInsModel.key("Priority", "Priority", "CAMB YEAR", PRIORITY_KEY, new String[] { "P1", "01", "01B" }, 0, 0);
		AddInsModel.key("Priority", "Priority", "CAMB YEAR", PRIORITY_KEY, new String[] { "P1", "02", "02A" }, 1, 5);
		AddInsModel.sql("insert into cells (version, class, year, key_id, level_no, item_no, column_no, cell_text) values ('Priority', 'Priority', 'CAMB YEAR', 'P1-01-01A', 0, 0, 4, 'urgent repair')");
		AddInsModel.key("CAMB VERSION", "CAMB CAPITAL", "CAMB YEAR", CAPITAL_KEY, new String[] { "P1", "E1" }, 1000, 400, 900);
		AddInsModel.key("CAMB VERSION", "CAMB CAPITAL", "CAMB YEAR", CAPITAL_KEY, new String[] { "P1", "F1" }, -1000, -400, -900);
		AddInsModel.sql("insert into cell_keys (version_id, class_id, year, key_id, level_no, item_no, description) values ('CAMB VERSION', 'CAMB CAPITAL', 'CAMB YEAR', 'P1-E1', 1, 1, 'Scope added')",
				"insert into cells (version, class, year, key_id, level_no, item_no, column_no, amount, cell_note) values ('CAMB VERSION', 'CAMB CAPITAL', 'CAMB YEAR', 'P1-E1', 1, 1, 3, 150, 'approved')");
	}

	private static void remove() throws Exception {
		AddInsModel.sql("delete from free_form_reports where report_id in ('CapitalProjectDetails', 'CambridgeProjectStatus')",
				"delete from cp_project_events where element_id = 'Job Code'", "delete from cp_projects where element_id = 'Job Code'",
				"delete from security_user_element_items where element_id = 'Job Code'", "delete from cp_chart_element_ranges where element_id = 'CAMB CATEGORY'",
				"delete from cp_chart_elements where element_id = 'CAMB CATEGORY'", "delete from cp_mapping where target_class_id = 'CAMB CAPITAL'");
		AddInsModel.remove(CLASSES, ELEMENTS, VERSIONS, YEARS, new String[0], new String[0]);
	}

	/** A design of the status report, compiled and stored as System admin stores an uploaded .jasper file. */
	private static void template(String id, String body) throws Exception {
		String jrxml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><jasperReport xmlns=\"http://jasperreports.sourceforge.net/jasperreports\" name=\"" + id
				+ "\" pageWidth=\"595\" pageHeight=\"842\" columnWidth=\"555\" leftMargin=\"20\" rightMargin=\"20\" topMargin=\"20\" bottomMargin=\"20\">" + body + "</jasperReport>";
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(JasperCompileManager.compileReport(JRXmlLoader.load(new ByteArrayInputStream(jrxml.getBytes("UTF-8")))));
		out.close();
		Connection c = DriverManager.getConnection(URL, "postgres", "");
		try {
			PreparedStatement ps = c.prepareStatement("insert into free_form_report_templates values ('CambridgeProjectStatus', ?, 'N', ?)");
			ps.setString(1, id);
			ps.setBytes(2, bytes.toByteArray());
			ps.executeUpdate();
		} finally {
			c.close();
		}
	}

	/** The main design's sub-report of a section, its design and data from the status report's data source. */
	private static String subreport(String status, String section, int y) {
		return "<subreport><reportElement positionType=\"Float\" x=\"0\" y=\"" + y + "\" width=\"555\" height=\"15\"/><dataSourceExpression><![CDATA[((" + status
				+ ")$P{REPORT_DATA_SOURCE}).get" + section + "SubReportDataSource()]]></dataSourceExpression>"
				+ "<subreportExpression class=\"net.sf.jasperreports.engine.JasperReport\"><![CDATA[((" + status + ")$P{REPORT_DATA_SOURCE}).get" + section
				+ "SubReport()]]></subreportExpression></subreport>";
	}

	/** A sub-report's design: a line per row, a text of each field. */
	private static String rows(String... fields) {
		StringBuilder fs = new StringBuilder(), texts = new StringBuilder();
		for (int i = 0; i < fields.length; i++) {
			fs.append("<field name=\"").append(fields[i]).append("\" class=\"java.lang.Object\"/>");
			texts.append("<textField isBlankWhenNull=\"true\"><reportElement x=\"").append(i * 75).append("\" y=\"0\" width=\"75\" height=\"15\"/>")
					.append("<textFieldExpression class=\"java.lang.String\"><![CDATA[String.valueOf($F{").append(fields[i]).append("})]]></textFieldExpression></textField>");
		}
		return fs + "<detail><band height=\"15\">" + texts + "</band></detail>";
	}

	/** The Capital report of the id over P1 in CAMB VERSION and CAMB YEAR, as the client runs it; its texts, each followed by "|". */
	private static String run(Application application, DBConnection connection, Session session, String id) throws Exception {
		ModelDataSet model = ((LoadModelResponse)new LoadModelResponder().processRequest(new LoadModelRequest(), application, connection, Locale.US,
				session)).getModelDataSet();
		FreeFormReport report = model.getReports().get(model.getReports().indexOf(new FreeFormReport(1, id)));
		ProjectDetailsReportParams params = new ProjectDetailsReportParams();
		for (ElementItem item : model.getCapitalProjects().getElement().getElementItems())
			params.getProjects().add((CapitalProject)item);
		params.setVersion(model.getVersions().get(model.getVersions().indexOf(new Version("CAMB VERSION"))));
		params.setYear(model.getYears().get(model.getYears().indexOf(new Year("CAMB YEAR"))));
		report.setParams(params);
		JasperPrint print = ((ExecuteFreeFormReportResponse)new ExecuteFreeFormReportResponder().processRequest(new ExecuteFreeFormReportRequest(report),
				application, connection, Locale.US, session)).getReportPrinter();
		assertNotNull("report " + id + " runs", print);
		StringBuilder text = new StringBuilder("|");
		for (Object page : print.getPages())
			for (Object element : ((JRPrintPage)page).getElements())
				if (element instanceof JRPrintText)
					text.append(((JRPrintText)element).getText()).append('|');
		return text.toString();
	}
}
