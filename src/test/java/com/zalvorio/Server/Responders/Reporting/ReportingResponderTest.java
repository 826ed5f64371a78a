package com.zalvorio.Server.Responders.Reporting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zalvorio.ClientServer.Data.Reporting.Report;
import com.zalvorio.ClientServer.Data.Reporting.ReportSet;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.RequestResponse.Reporting.GetReportsRequest;
import com.zalvorio.ClientServer.RequestResponse.Reporting.GetReportsResponse;
import com.zalvorio.ClientServer.RequestResponse.Reporting.UpdateReportRequest;
import com.zalvorio.ClientServer.RequestResponse.Reporting.UpdateReportResponse;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBConnectionTest;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.Reporting.ReportingMethodsDesigner;

import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Reporting module as the client runs it after log-in: a report saved by ADMIN through the
 * responder of UpdateReportRequest (its header and definition, db/reporting.sql) is in the report
 * list that the responder of GetReportsRequest answers with when the module is entered, with its
 * comment, its saver and the rights of ADMIN's role. The server starts as in DBConnectionTest.
 */
public class ReportingResponderTest {

	@BeforeClass
	public static void startServer() throws Exception {
		DBConnectionTest.startServer();
		DBConnectionTest.cleanUp();
	}

	@Test
	public void aReportSavedByAdminIsInTheReportList() throws Exception {
		Application application = Application.getInstance();
		DBConnection connection = application.createConnection();
		connection.setAutoCommit(true);
		User admin = application.getUserNoPassword(new User("ADMIN", ""));
		Session session = new Session(1, admin);
		Report saved = new Report("JUNIT REPORT");
		saved.getReportDefinition().getReportControl().setComment("saved by the test");
		try {
			Response updated = new UpdateReportResponder().processRequest(new UpdateReportRequest(saved), application,
					connection, Locale.US, session);
			assertTrue(updated.toString(), updated instanceof UpdateReportResponse);

			Response listed = new GetReportsResponder().processRequest(new GetReportsRequest(), application, connection,
					Locale.US, session);
			assertTrue(listed.toString(), listed instanceof GetReportsResponse);
			ReportSet reportSet = ((GetReportsResponse)listed).getReportSet();
			Report found = null;
			for (Report report : reportSet.getReports())
				if (report.getReportId().equals("JUNIT REPORT"))
					found = report;
			assertNotNull("the saved report is listed", found);
			assertEquals("saved by the test", found.getComment());
			assertEquals("ADMIN", found.getReportDefinition().getReportControl().getWhoLastUpdated().getUserName());
			assertTrue(found.getSecurityAccess().getContextSecLevel(Report.SECURITY_CONTEXT_DEFINITION) >= 4);
			assertTrue(reportSet.canCreateReports());
			assertNotNull(reportSet.getNavigatorTree());
		} finally {
			application.getCoreDataSource().deleteObjectSecurity(application, connection, saved);
			ReportingMethodsDesigner.deleteReport(application, connection, saved, false);
			connection.close();
		}
	}
}
