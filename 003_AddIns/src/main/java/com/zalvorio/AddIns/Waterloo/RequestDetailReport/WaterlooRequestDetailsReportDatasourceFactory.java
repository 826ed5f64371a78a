/*
 * Supplies the Waterloo request-details data source in place of the standard one, so reports built
 * through this factory get the filtered attributes sub-report and the sized DescImage fields.
 */
package com.zalvorio.AddIns.Waterloo.RequestDetailReport;

import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReport;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.FreeFormReporting.FreeFormReportDatasource;
import com.zalvorio.Server.Datasource.PlanRequestDatasourceComponents.Reporting.RequestDetailsReportDatasourceFactory;

import java.util.Locale;

public class WaterlooRequestDetailsReportDatasourceFactory extends RequestDetailsReportDatasourceFactory {
	
	protected FreeFormReportDatasource getDataSource(Application application, Locale locale, FreeFormReport report) {
		return new WaterlooRequestDetailsReportDatasource(application, locale, report);		
	}
	
}
