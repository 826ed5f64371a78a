package com.zalvorio.AddIns.Norfolk.RequestReport;

import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReport;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.FreeFormReporting.FreeFormReportDatasource;
import com.zalvorio.Server.Datasource.PlanRequestDatasourceComponents.Reporting.RequestDetailsReportDatasourceFactory;

import java.util.Locale;

/**
 * Factory for {@link NorfolkRequestDetailsReportDatasource}.
 */
public class NorfolkRequestDetailsReportDatasourceFactory extends RequestDetailsReportDatasourceFactory
{
	/**
	 * Obtains new instance of data source for request details report.
	 *
	 * @param application application
	 * @param locale locale
	 * @param report report to run
	 * @return datasource
	 */
	protected FreeFormReportDatasource getDataSource(Application application, Locale locale, FreeFormReport report)
	{
		// A new datasource is created on each call, so no iteration state is shared between runs.
		return new NorfolkRequestDetailsReportDatasource(application, locale, report);
	}
}
