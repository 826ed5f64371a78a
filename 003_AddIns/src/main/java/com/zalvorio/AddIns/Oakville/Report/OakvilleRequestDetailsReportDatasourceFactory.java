/*
 * Plugs the Oakville datasource into the inherited request details factory: getDataSource returns
 * an OakvilleRequestDetailsReportDatasource built from the same application, locale and report, so
 * DescImage fields get the Oakville image generator.
 */
package com.zalvorio.AddIns.Oakville.Report;

import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReport;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.FreeFormReporting.FreeFormReportDatasource;
import com.zalvorio.Server.Datasource.PlanRequestDatasourceComponents.Reporting.RequestDetailsReportDatasourceFactory;

import java.util.Locale;

public class OakvilleRequestDetailsReportDatasourceFactory extends
		RequestDetailsReportDatasourceFactory {

	protected FreeFormReportDatasource getDataSource(Application application,Locale locale,FreeFormReport report) {
		 return new OakvilleRequestDetailsReportDatasource(application,locale,report);
	}
}
