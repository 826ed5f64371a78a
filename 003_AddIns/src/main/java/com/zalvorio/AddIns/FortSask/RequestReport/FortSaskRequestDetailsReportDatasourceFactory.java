/*
 * Factory that makes the request details report use FortSaskRequestDetailsReportDatasource in
 * place of the parent's datasource.
 */
package com.zalvorio.AddIns.FortSask.RequestReport;

import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReport;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.FreeFormReporting.FreeFormReportDatasource;
import com.zalvorio.Server.Datasource.PlanRequestDatasourceComponents.Reporting.RequestDetailsReportDatasourceFactory;

import java.util.Locale;

public class FortSaskRequestDetailsReportDatasourceFactory extends RequestDetailsReportDatasourceFactory {
	protected FreeFormReportDatasource getDataSource(Application app, Locale locale, FreeFormReport report) {
		// A new datasource is created on each call from the given application, locale and report.
		return new FortSaskRequestDetailsReportDatasource(app, locale, report);
	}
}
