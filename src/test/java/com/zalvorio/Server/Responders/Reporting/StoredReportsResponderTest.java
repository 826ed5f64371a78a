package com.zalvorio.Server.Responders.Reporting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportColumn;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportDefinition;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportLevel;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportPageSelection;
import com.zalvorio.ClientServer.Data.Reporting.Report;
import com.zalvorio.ClientServer.Data.Reporting.ReportDesignerElements;
import com.zalvorio.ClientServer.Data.Reporting.Views.ReportDataRow;
import com.zalvorio.ClientServer.Data.Reporting.Views.ReportPageData;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.RequestResponse.Reporting.DeleteStoredReportsRequest;
import com.zalvorio.ClientServer.RequestResponse.Reporting.DeleteStoredReportsResponse;
import com.zalvorio.ClientServer.RequestResponse.Reporting.ExtractReportDataRequest;
import com.zalvorio.ClientServer.RequestResponse.Reporting.ExtractReportDataResponse;
import com.zalvorio.ClientServer.RequestResponse.Reporting.GetStoredReportsListRequest;
import com.zalvorio.ClientServer.RequestResponse.Reporting.GetStoredReportsListResponse;
import com.zalvorio.ClientServer.RequestResponse.Reporting.LoadStoredReportsRequest;
import com.zalvorio.ClientServer.RequestResponse.Reporting.LoadStoredReportsResponse;
import com.zalvorio.ClientServer.RequestResponse.Reporting.UpdateReportRequest;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBConnectionTest;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.Reporting.ReportingMethodsDesigner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The stored runs of a report, as the Reporting module's stored reports dialog (StoredReportsManager)
 * works with them: a report (as in ReportExtractResponderTest: one amount column, a page per
 * department, a level of accounts) is run by ADMIN with "store" ticked, then the stored runs are
 * listed (GetStoredReportsListRequest), the run is opened (LoadStoredReportsRequest) with the amounts
 * it was stored with, and deleted (DeleteStoredReportsRequest). Each response is passed on as the
 * client gets it (serialized), and the client's requests carry the listed reports.
 */
public class StoredReportsResponderTest {

	private static final String V = "'JUNIT STO VERSION'", C = "'JUNIT STO CLASS'", Y = "'1902'", RPT = "JUNIT STO REPORT";

	private static final String[] MODEL = {
		"insert into years (year, is_enabled) values (" + Y + ", 'Y')",
		"insert into elements (element_id, max_length) values ('JUNIT STO DEPT', 10), ('JUNIT STO ACCT', 10)",
		"insert into element_items (element_id, element_item, element_item_description) values ('JUNIT STO DEPT', 'D1', 'Sales'), ('JUNIT STO ACCT', '100', 'Travel'), ('JUNIT STO ACCT', '200', 'Rent')",
		"insert into versions (version_id) values (" + V + ")",
		"insert into classes (class_id, allow_update_header) values (" + C + ", 'Y')",
		"insert into class_keys (class_id, element_id, physical_seq_no, display_seq_no) values (" + C + ", 'JUNIT STO DEPT', 1, 1), (" + C + ", 'JUNIT STO ACCT', 2, 2)",
		"insert into class_columns (class_id, column_id, physical_col_no, display_col_no, col_type, allow_update_header) values (" + C + ", 'AMOUNT', 0, 0, 0, 'Y')",
		"insert into class_version_rels values (" + C + ", " + V + ")",
		"insert into version_class_years (version_id, class_id, year, allow_balances_update) values (" + V + ", " + C + ", " + Y + ", 'Y')",
		"insert into security_user_objects select 'ADMIN', t, o, 7, 7, 7, 7, 7, 7, 7, 7, 7, 0 from (values ('Class', 'JUNIT STO CLASS'), ('Version', 'JUNIT STO VERSION'), ('Element', 'JUNIT STO DEPT'), ('Element', 'JUNIT STO ACCT')) v(t, o)",
		"insert into cell_keys (version_id, class_id, year, key_id, description) values (" + V + ", " + C + ", " + Y + ", 'D1-100', ''), (" + V + ", " + C + ", " + Y + ", 'D1-200', '')",
		"insert into cell_key_elements values (" + V + ", " + C + ", " + Y + ", 'D1-100', 'JUNIT STO DEPT', 'D1'), (" + V + ", " + C + ", " + Y + ", 'D1-100', 'JUNIT STO ACCT', '100'), (" + V + ", " + C + ", " + Y + ", 'D1-200', 'JUNIT STO DEPT', 'D1'), (" + V + ", " + C + ", " + Y + ", 'D1-200', 'JUNIT STO ACCT', '200')",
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
	public void aStoredRunIsListedOpenedWithItsAmountsAndDeleted() throws Exception {
		Application application = Application.getInstance();
		DBConnection connection = application.createConnection();
		connection.setAutoCommit(true);
		Session session = new Session(1, application.getUserNoPassword(new User("ADMIN", "")));
		Report report = new Report(RPT);
		try {
			model(true);
			// the report, saved, then run as ReportingTransactions.extractReportData sends it, "store" ticked
			ReportDesignerElements rde = application.getCoreDataSource().getReportDesignerElements(application, connection, session);
			ClassOutline co = rde.getClassOutline("JUNIT STO CLASS");
			ReportDefinition definition = report.getReportDefinition();
			definition.getReportControl().setColumnSourceType(0);
			definition.initialize(rde);
			definition.getReportControl().setColumnSourceClassOutline(co);
			definition.syncModel();
			ReportColumn amount = new ReportColumn(definition);
			amount.setColumnType(ReportColumn.REPORT_COLUMN_TYPE_DATA);
			amount.setClassColumn(co.getClassColumns().firstElement());
			amount.setRunTimePeriod(false);
			definition.getReportColumns().add(amount);
			ReportLevel level = new ReportLevel(definition, 0);
			level.setType(ReportLevel.REPORT_LEVEL_TYPE_ELEMENT);
			level.setElement(rde.getElement("JUNIT STO ACCT"));
			definition.getReportLevels().add(level);
			ReportPageSelection selection = definition.getReportPage().getReportPageSelection();
			selection.setSelectionType(0);
			selection.setElement(rde.getElement("JUNIT STO DEPT"));
			new UpdateReportResponder().processRequest(new UpdateReportRequest(report), application, connection, Locale.US, session);
			Report sreport = report.cloneStripped();
			ReportPageSelection sselection = sreport.getReportDefinition().getReportPage().getReportPageSelection();
			sselection.getRunTimeElementItemSelections().add(new ElementItem(rde.getElement("JUNIT STO DEPT"), "D1"));
			sselection.setRunTimeVersion(rde.getVersion("JUNIT STO VERSION").cloneStripped());
			sselection.setRunTimeYear(rde.getYear("1902"));
			sselection.setAutoStore(true);
			Response run = new ExtractReportDataResponder().processRequest(new ExtractReportDataRequest(sreport), application, connection, Locale.US, session);
			assertTrue(run.toString(), run instanceof ExtractReportDataResponse);
			connection.setAutoCommit(true); // storing the run leaves the connection committing by hand

			// the stored runs: the one run, for ADMIN, with its run date
			List<Report> stored = listed(application, connection, session);
			assertEquals(1, stored.size());
			Report listed = stored.get(0);
			assertEquals(0, listed.getExtractType());
			assertEquals("ADMIN", listed.getReportDefinition().getReportPage().getReportPageSelection().getTargetUser().getUserName());
			assertNotNull(listed.getReportDefinition().getReportPage().getReportPageSelection().getRunTimeDate());

			// opened: the definition, the run's version and year, and the amounts as they were run
			Response load = copy(new LoadStoredReportsResponder().processRequest(new LoadStoredReportsRequest(copy(stored)),
					application, connection, Locale.US, session));
			assertTrue(load.toString(), load instanceof LoadStoredReportsResponse);
			List<Report> loaded = ((LoadStoredReportsResponse)load).getReports();
			assertEquals(1, loaded.size());
			ReportPageSelection lselection = loaded.get(0).getReportDefinition().getReportPage().getReportPageSelection();
			assertEquals("JUNIT STO VERSION", lselection.getRunTimeVersion().getVersionId());
			assertEquals("1902", lselection.getRunTimeYear().getYear());
			assertEquals(1, loaded.get(0).getReportData().getPages().size());
			ReportPageData page = loaded.get(0).getReportData().getPages().get(0);
			assertEquals("D1", page.getElementItem().getElementItem());
			assertEquals(5, row(page, ReportDataRow.ROW_TYPE_BALANCE, "100").getValueAt(1), 0);
			assertEquals(7, row(page, ReportDataRow.ROW_TYPE_BALANCE, "200").getValueAt(1), 0);
			assertEquals(12, row(page, ReportDataRow.ROW_TYPE_AUTO_SUBTOTAL, null).getValueAt(1), 0);

			// deleted: no longer listed
			Response delete = new DeleteStoredReportsResponder().processRequest(new DeleteStoredReportsRequest(copy(stored)),
					application, connection, Locale.US, session);
			assertTrue(delete.toString(), delete instanceof DeleteStoredReportsResponse);
			assertEquals(0, listed(application, connection, session).size());
		} finally {
			connection.setAutoCommit(true);
			application.getCoreDataSource().deleteObjectSecurity(application, connection, report);
			ReportingMethodsDesigner.deleteReport(application, connection, report, true);
			model(false);
			connection.close();
		}
	}

	/** The stored runs of the test's report, as the client gets the list. */
	private static List<Report> listed(Application application, DBConnection connection, Session session) throws Exception {
		Response response = copy(new GetStoredReportsListResponder().processRequest(new GetStoredReportsListRequest(),
				application, connection, Locale.US, session));
		assertTrue(response.toString(), response instanceof GetStoredReportsListResponse);
		List<Report> reports = new ArrayList<Report>();
		for (Report report : ((GetStoredReportsListResponse)response).getReports())
			if (report.getReportId().equals(RPT))
				reports.add(report);
		return reports;
	}

	/** The object as it crosses the pipe (serialized). */
	@SuppressWarnings("unchecked")
	private static <T> T copy(T object) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(object);
		out.close();
		return (T)new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
	}

	/** The page's row of the type and account (any account when null). */
	private static ReportDataRow row(ReportPageData page, int type, String account) {
		for (ReportDataRow row : page.getRoot().getAllChildRows())
			if (row.getRowType() == type && (account == null || row.getElementItem() != null && row.getElementItem().getElementItem().equals(account)))
				return row;
		throw new AssertionError("no row of type " + type + " and account " + account + " in " + page.getRoot().getAllChildRows());
	}

	/** Writes the model's rows, or removes them (and what runs of the report left). */
	private static void model(boolean write) throws Exception {
		Connection c = DriverManager.getConnection(System.getProperty("fmw.db.url", "jdbc:postgresql://127.0.0.1:5432/fmw"), "postgres", "");
		try {
			Statement s = c.createStatement();
			s.execute("delete from process_records where object_type = 'Report' and object_id like 'JUNIT STO %'");
			s.execute("delete from report_sched where report_id like 'JUNIT STO %'");
			for (String table : TABLES)
				s.execute("delete from " + table + " where " + (table.equals("years") ? "year = " + Y : table.startsWith("element")
						? "element_id like 'JUNIT STO %'" : table.equals("versions") ? "version_id like 'JUNIT STO %'" : table.startsWith("security")
						? "object_id like 'JUNIT STO %'" : (table.equals("cells") ? "class" : "class_id") + " like 'JUNIT STO %'"));
			if (write)
				for (String sql : MODEL)
					s.execute(sql);
		} finally {
			c.close();
		}
	}
}
