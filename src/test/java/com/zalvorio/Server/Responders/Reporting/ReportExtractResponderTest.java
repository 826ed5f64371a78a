package com.zalvorio.Server.Responders.Reporting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportColumn;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportDefinition;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportLevel;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportPageSelection;
import com.zalvorio.ClientServer.Data.Reporting.Report;
import com.zalvorio.ClientServer.Data.Reporting.ReportDesignerElements;
import com.zalvorio.ClientServer.Data.Reporting.Views.ReportData;
import com.zalvorio.ClientServer.Data.Reporting.Views.ReportDataRow;
import com.zalvorio.ClientServer.Data.Reporting.Views.ReportPageData;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.RequestResponse.Reporting.ExtractReportDataRequest;
import com.zalvorio.ClientServer.RequestResponse.Reporting.ExtractReportDataResponse;
import com.zalvorio.ClientServer.RequestResponse.Reporting.UpdateReportRequest;
import com.zalvorio.ClientServer.RequestResponse.Reporting.UpdateReportResponse;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBConnectionTest;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.Reporting.ReportingMethodsDesigner;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Running a report, the Reporting module's central job: a report over a class (one amount column of
 * the class, a page per department, a level of accounts with its total) is saved by ADMIN through
 * the responder of UpdateReportRequest, then run through the responder of ExtractReportDataRequest
 * as ReportingTransactions.extractReportData sends it (the stripped report with the run-time
 * department, version and year). The page's rows carry the amounts of the class's cells
 * (operating.sql) and the level's total. The model and cells are written as plain rows as in
 * OperatingResponderTest; the year is a number, as a report column's year is. The run is asked to be
 * stored, as the run-time panel's "store" box does, and its process record is kept.
 */
public class ReportExtractResponderTest {

	private static final String URL = System.getProperty("fmw.db.url", "jdbc:postgresql://127.0.0.1:5432/fmw");

	private static final String V = "'JUNIT RPT VERSION'", C = "'JUNIT RPT CLASS'", Y = "'1901'";

	private static final String[] MODEL = {
		"insert into years (year, is_enabled) values (" + Y + ", 'Y')",
		"insert into elements (element_id, max_length) values ('JUNIT RPT DEPT', 10), ('JUNIT RPT ACCT', 10)",
		"insert into element_items (element_id, element_item, element_item_description) values ('JUNIT RPT DEPT', 'D1', 'Sales'), ('JUNIT RPT ACCT', '100', 'Travel'), ('JUNIT RPT ACCT', '200', 'Rent')",
		"insert into versions (version_id) values (" + V + ")",
		"insert into classes (class_id, allow_update_header) values (" + C + ", 'Y')",
		"insert into class_keys (class_id, element_id, physical_seq_no, display_seq_no) values (" + C + ", 'JUNIT RPT DEPT', 1, 1), (" + C + ", 'JUNIT RPT ACCT', 2, 2)",
		"insert into class_columns (class_id, column_id, physical_col_no, display_col_no, col_type, allow_update_header) values (" + C + ", 'AMOUNT', 0, 0, 0, 'Y')",
		"insert into class_version_rels values (" + C + ", " + V + ")",
		"insert into version_class_years (version_id, class_id, year, allow_balances_update) values (" + V + ", " + C + ", " + Y + ", 'Y')",
		"insert into security_user_objects select 'ADMIN', t, o, 7, 7, 7, 7, 7, 7, 7, 7, 7, 0 from (values ('Class', 'JUNIT RPT CLASS'), ('Version', 'JUNIT RPT VERSION'), ('Element', 'JUNIT RPT DEPT'), ('Element', 'JUNIT RPT ACCT')) v(t, o)",
		"insert into cell_keys (version_id, class_id, year, key_id, description) values (" + V + ", " + C + ", " + Y + ", 'D1-100', ''), (" + V + ", " + C + ", " + Y + ", 'D1-200', '')",
		"insert into cell_key_elements values (" + V + ", " + C + ", " + Y + ", 'D1-100', 'JUNIT RPT DEPT', 'D1'), (" + V + ", " + C + ", " + Y + ", 'D1-100', 'JUNIT RPT ACCT', '100'), (" + V + ", " + C + ", " + Y + ", 'D1-200', 'JUNIT RPT DEPT', 'D1'), (" + V + ", " + C + ", " + Y + ", 'D1-200', 'JUNIT RPT ACCT', '200')",
		"insert into cells (version, class, year, key_id, level_no, item_no, column_no, amount) values (" + V + ", " + C + ", " + Y + ", 'D1-100', 0, 0, 1, 5), (" + V + ", " + C + ", " + Y + ", 'D1-200', 0, 0, 1, 7)",
	};

	private static final String[] TABLES = { "cells", "cell_key_elements", "cell_keys", "security_user_objects",
		"version_class_years", "class_version_rels", "class_columns", "class_keys", "classes", "versions", "element_items", "elements", "years" };

	@BeforeClass
	public static void startServer() throws Exception {
		DBConnectionTest.startServer();
		DBConnectionTest.cleanUp();
	}

	@Test
	public void aSavedReportRunsWithTheCellsAmountsAndTheTotal() throws Exception {
		Application application = Application.getInstance();
		DBConnection connection = application.createConnection();
		connection.setAutoCommit(true);
		User admin = application.getUserNoPassword(new User("ADMIN", ""));
		Session session = new Session(1, admin);
		Report report = new Report("JUNIT RPT REPORT");
		try {
			model(true);
			// The definition as the designer makes it from the designer elements: class columns of the
			// class, a title column and the amount column (run-time version and year), a page per
			// department, a level of accounts.
			ReportDesignerElements rde = application.getCoreDataSource().getReportDesignerElements(application, connection, session);
			ClassOutline co = rde.getClassOutline("JUNIT RPT CLASS");
			ReportDefinition definition = report.getReportDefinition();
			definition.getReportControl().setColumnSourceType(0);
			definition.initialize(rde);
			// initialize takes the first designer class; the report is over the test's class
			definition.getReportControl().setColumnSourceClassOutline(co);
			definition.syncModel();
			ReportColumn amount = new ReportColumn(definition);
			amount.setColumnType(ReportColumn.REPORT_COLUMN_TYPE_DATA);
			amount.setClassColumn(co.getClassColumns().firstElement());
			amount.setRunTimePeriod(false);
			definition.getReportColumns().add(amount);
			ReportLevel level = new ReportLevel(definition, 0);
			level.setType(ReportLevel.REPORT_LEVEL_TYPE_ELEMENT);
			level.setElement(rde.getElement("JUNIT RPT ACCT"));
			definition.getReportLevels().add(level);
			ReportPageSelection selection = definition.getReportPage().getReportPageSelection();
			selection.setSelectionType(0);
			selection.setElement(rde.getElement("JUNIT RPT DEPT"));

			Response saved = new UpdateReportResponder().processRequest(new UpdateReportRequest(report), application,
					connection, Locale.US, session);
			assertTrue(saved.toString(), saved instanceof UpdateReportResponse);

			// The run as ReportingTransactions.extractReportData sends it.
			selection.getRunTimeElementItemSelections().add(new ElementItem(rde.getElement("JUNIT RPT DEPT"), "D1"));
			selection.setRunTimeVersion(rde.getVersion("JUNIT RPT VERSION"));
			selection.setRunTimeYear(rde.getYear("1901"));
			selection.setAutoStore(true);
			Report sreport = report.cloneStripped();
			ReportPageSelection sselection = sreport.getReportDefinition().getReportPage().getReportPageSelection();
			sselection.getRunTimeElementItemSelections().addAll(selection.getRunTimeElementItemSelections());
			sselection.setRunTimeVersion(selection.getRunTimeVersion().cloneStripped());
			sselection.setRunTimeYear(selection.getRunTimeYear());
			sselection.setAutoStore(selection.isAutoStore());
			Response response = new ExtractReportDataResponder().processRequest(new ExtractReportDataRequest(sreport),
					application, connection, Locale.US, session);
			assertTrue(response.toString(), response instanceof ExtractReportDataResponse);
			ReportData data = ((ExtractReportDataResponse)response).getReportData();
			assertEquals(1, data.getPages().size());
			ReportPageData page = data.getPages().get(0);
			assertEquals("D1", page.getElementItem().getElementItem());
			// Column 0 is the title column, column 1 the amounts; the level's total is its auto subtotal.
			assertEquals(5, row(page, ReportDataRow.ROW_TYPE_BALANCE, "100").getValueAt(1), 0);
			assertEquals(7, row(page, ReportDataRow.ROW_TYPE_BALANCE, "200").getValueAt(1), 0);
			assertEquals(12, row(page, ReportDataRow.ROW_TYPE_AUTO_SUBTOTAL, null).getValueAt(1), 0);
			// The run's process record holds its steps (widths, headers, then one row a step).
			assertTrue(count("select count(*) from process_report_rows r join process_records p on p.unique_id = r.unique_id"
					+ " where p.object_type = 'Report' and p.object_id = 'JUNIT RPT REPORT' and p.status = 2") > 2);
			// Asked to store it, the run is stored for ADMIN with its version and year.
			assertEquals(1, count("select count(*) from report_sched where extract_type = 0 and report_id = 'JUNIT RPT REPORT'"
					+ " and user_name = 'ADMIN' and version_id = 'JUNIT RPT VERSION' and year = '1901' and length(report_data) > 1"));
		} finally {
			// storing the run (ReportExtract.storeReportData) leaves the connection committing by hand
			connection.setAutoCommit(true);
			application.getCoreDataSource().deleteObjectSecurity(application, connection, report);
			ReportingMethodsDesigner.deleteReport(application, connection, report, false);
			model(false);
			connection.close();
		}
	}

	/** The page's row of the type and account (any account when null). */
	private static ReportDataRow row(ReportPageData page, int type, String account) {
		for (ReportDataRow row : page.getRoot().getAllChildRows())
			if (row.getRowType() == type && (account == null || row.getElementItem() != null && row.getElementItem().getElementItem().equals(account)))
				return row;
		throw new AssertionError("no row of type " + type + " and account " + account + " in " + page.getRoot().getAllChildRows());
	}

	private static int count(String sql) throws Exception {
		Connection c = DriverManager.getConnection(URL, "postgres", "");
		try {
			ResultSet r = c.createStatement().executeQuery(sql);
			r.next();
			return r.getInt(1);
		} finally {
			c.close();
		}
	}

	/** Writes the model's rows, or removes them (and any left by an earlier run, with its process records). */
	private static void model(boolean write) throws Exception {
		Connection c = DriverManager.getConnection(URL, "postgres", "");
		try {
			Statement s = c.createStatement();
			// the process monitor's records of the runs (ProcessMonitorMethods, with their report rows)
			s.execute("delete from process_records where object_type = 'Report' and object_id like 'JUNIT RPT %'");
			s.execute("delete from report_sched where report_id like 'JUNIT RPT %'");
			for (String table : TABLES)
				s.execute("delete from " + table + " where " + (table.equals("years") ? "year = " + Y : table.startsWith("element")
						? "element_id like 'JUNIT RPT %'" : table.equals("versions") ? "version_id like 'JUNIT RPT %'" : table.startsWith("security")
						? "object_id like 'JUNIT RPT %'" : (table.equals("cells") ? "class" : "class_id") + " like 'JUNIT RPT %'"));
			if (write)
				for (String sql : MODEL)
					s.execute(sql);
		} finally {
			c.close();
		}
	}
}
