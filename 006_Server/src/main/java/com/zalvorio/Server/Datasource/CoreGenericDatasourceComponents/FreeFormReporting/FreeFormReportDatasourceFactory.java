/*
 * Contract for building free-form report datasources: one for a live report with application,
 * connection, locale, session and report; a test one needing no arguments; and a hook that may
 * change the JasperDesign of a named report, returning a boolean.
 */
package com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.FreeFormReporting;

import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReport;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;

import java.util.Locale;

import net.sf.jasperreports.engine.design.JasperDesign;

public interface FreeFormReportDatasourceFactory {
    FreeFormReportDatasource createDatasource(Application application, DBConnection connection, Locale locale, Session session, FreeFormReport report) throws Exception;

    FreeFormReportDatasource createTestDatasource() throws Exception;

    boolean transformReportDesign(Application application, DBConnection connection, Session session, Locale locale, String reportName, JasperDesign design, FreeFormReport report) throws Exception;
}
