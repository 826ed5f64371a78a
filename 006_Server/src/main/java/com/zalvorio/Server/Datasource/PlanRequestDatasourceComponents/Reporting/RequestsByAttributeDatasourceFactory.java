/*
 * Runs the shared request-list flow with its default loading flags and returns a
 * RequestsByAttributeDatasource built over the report.
 */
package com.zalvorio.Server.Datasource.PlanRequestDatasourceComponents.Reporting;

import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReport;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.FreeFormReporting.FreeFormReportDatasource;

import java.util.Locale;

public class RequestsByAttributeDatasourceFactory extends RequestListDatasourceFactory {

	
	@Override
	protected FreeFormReportDatasource getDataSource(Application application, Locale locale, FreeFormReport report) {
		return new RequestsByAttributeDatasource(application, locale, report);
	}


}
