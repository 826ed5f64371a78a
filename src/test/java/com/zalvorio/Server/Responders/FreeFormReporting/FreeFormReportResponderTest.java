package com.zalvorio.Server.Responders.FreeFormReporting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zalvorio.ClientServer.Data.CapitalPlan.Reporting.CapitalReportParams;
import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReport;
import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReportTemplate;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.RequestResponse.FreeFormReporting.ExecuteFreeFormReportRequest;
import com.zalvorio.ClientServer.RequestResponse.FreeFormReporting.ExecuteFreeFormReportResponse;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.ClientServer.RequestResponse.SystemAdmin.GetFreeFormReportsRequest;
import com.zalvorio.ClientServer.RequestResponse.SystemAdmin.GetFreeFormReportsResponse;
import com.zalvorio.ClientServer.RequestResponse.SystemAdmin.UpdateFreeFormReportsRequest;
import com.zalvorio.ClientServer.RequestResponse.SystemAdmin.UpdateFreeFormReportsResponse;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBConnectionTest;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.FreeFormReporting.FreeFormReportDatasource;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.FreeFormReporting.FreeFormReportDatasourceFactory;
import com.zalvorio.Server.Responders.SystemAdmin.GetFreeFormReportsResponder;
import com.zalvorio.Server.Responders.SystemAdmin.UpdateFreeFormReportsResponder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.design.JasperDesign;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Free-form reports as System admin saves them and a module runs them: a report saved with its
 * compiled design (a .jrxml compiled at run time, stored as the client stores a .jasper file)
 * through the responder of UpdateFreeFormReportsRequest (db/free_form_reports.sql) is listed
 * with its template by the responder of GetFreeFormReportsRequest, and the responder of
 * ExecuteFreeFormReportRequest fills that design with the rows of the report's data source
 * factory, loaded by class name. The server starts as in DBConnectionTest.
 */
public class FreeFormReportResponderTest {

	private static final String DESIGN = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<jasperReport xmlns=\"http://jasperreports.sourceforge.net/jasperreports\" name=\"JUnitFreeForm\""
			+ " pageWidth=\"595\" pageHeight=\"842\" columnWidth=\"555\" leftMargin=\"20\" rightMargin=\"20\" topMargin=\"20\" bottomMargin=\"20\">"
			+ "<field name=\"Name\" class=\"java.lang.String\"/>"
			+ "<detail><band height=\"20\"><textField><reportElement x=\"0\" y=\"0\" width=\"555\" height=\"20\"/>"
			+ "<textFieldExpression class=\"java.lang.String\"><![CDATA[$F{Name}]]></textFieldExpression></textField></band></detail>"
			+ "</jasperReport>";

	/** The report's data source factory: one row per name of the report's description. */
	public static class NamesFactory implements FreeFormReportDatasourceFactory {
		public FreeFormReportDatasource createDatasource(Application app, DBConnection cn, Locale locale, Session session,
				final FreeFormReport report) throws Exception {
			final String[] names = report.getDescription().split(" ");
			return new FreeFormReportDatasource(app, locale) {
				private int row = -1;
				public boolean next() { return ++row < names.length; }
				public void moveFirst() { row = -1; }
				public Object getFieldValue(JRField field) throws net.sf.jasperreports.engine.JRException {
					return field.getName().equals("Name") ? names[row] : super.getFieldValue(field);
				}
			};
		}
		public FreeFormReportDatasource createTestDatasource() { return null; }
		public boolean transformReportDesign(Application app, DBConnection cn, Session session, Locale locale, String name,
				JasperDesign design, FreeFormReport report) { return false; }
	}

	@BeforeClass
	public static void startServer() throws Exception {
		DBConnectionTest.startServer();
		DBConnectionTest.cleanUp();
	}

	@Test
	public void aSavedFreeFormReportIsListedAndRunsToItsOutput() throws Exception {
		Application application = Application.getInstance();
		DBConnection connection = application.createConnection();
		connection.setAutoCommit(true);
		Session session = new Session(1, application.getUserNoPassword(new User("ADMIN", "")));
		FreeFormReport saved = new FreeFormReport(FreeFormReport.TYPE_UNDEFINED, "JUNIT_FREE_FORM");
		saved.setDescription("Alpha Beta Gamma");
		saved.setDataSourceFactory(NamesFactory.class.getName());
		saved.setChanged(true);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(JasperCompileManager.compileReport(new ByteArrayInputStream(DESIGN.getBytes("UTF-8"))));
		out.close();
		FreeFormReportTemplate template = new FreeFormReportTemplate("MAIN_TEMPLATE");
		template.setJasperReportData(bytes.toByteArray());
		saved.addTemplate(template);
		List<FreeFormReport> none = new ArrayList<FreeFormReport>();
		try {
			Response updated = new UpdateFreeFormReportsResponder().processRequest(new UpdateFreeFormReportsRequest(none,
					Collections.singletonList(saved)), application, connection, Locale.US, session);
			assertTrue(updated.toString(), updated instanceof UpdateFreeFormReportsResponse);

			Response listed = new GetFreeFormReportsResponder().processRequest(new GetFreeFormReportsRequest(false),
					application, connection, Locale.US, session);
			assertTrue(listed.toString(), listed instanceof GetFreeFormReportsResponse);
			List<FreeFormReport> reports = ((GetFreeFormReportsResponse)listed).getReports();
			assertTrue("the saved report is listed", reports.contains(saved));
			FreeFormReport found = reports.get(reports.indexOf(saved));
			assertEquals("Alpha Beta Gamma", found.getDescription());
			assertEquals(NamesFactory.class.getName(), found.getDataSourceFactory());
			assertEquals(1, found.getTemplates().size());
			assertEquals(bytes.size(), found.getTemplates().get(0).getJasperReportData().length);

			found.getTemplates().clear();
			found.setParams(new CapitalReportParams());
			Response run = new ExecuteFreeFormReportResponder().processRequest(new ExecuteFreeFormReportRequest(found),
					application, connection, Locale.US, session);
			JasperPrint print = ((ExecuteFreeFormReportResponse)run).getReportPrinter();
			assertNotNull("the report runs", print);
			StringBuilder text = new StringBuilder();
			for (Object page : print.getPages())
				for (Object element : ((JRPrintPage)page).getElements())
					if (element instanceof JRPrintText)
						text.append(((JRPrintText)element).getText()).append('|');
			assertEquals("Alpha|Beta|Gamma|", text.toString());
		} finally {
			new UpdateFreeFormReportsResponder().processRequest(new UpdateFreeFormReportsRequest(
					Collections.singletonList(saved), none), application, connection, Locale.US, session);
			connection.close();
		}
	}
}
