/*
 * Factory that creates the Std project-details datasource. getDataSource is its only override and
 * returns a new ProjectDetailsReportStdDatasource on each call, built from the given application,
 * locale and report. The serial warning is suppressed because the base type is serializable.
 */
package com.zalvorio.AddIns.FortSask.ReportAlt;

import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReport;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting.ProjectDetailsReportDatasourceFactory;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.FreeFormReporting.FreeFormReportDatasource;

import java.util.Locale;

@SuppressWarnings("serial")
public class ProjectDetailsReportStdDatasourceFactory extends
		ProjectDetailsReportDatasourceFactory {

	@Override
	protected FreeFormReportDatasource getDataSource(Application theApplication,
			Locale theLocale, FreeFormReport theFreeFormReport) {
		return new ProjectDetailsReportStdDatasource(theApplication, theLocale, theFreeFormReport);
	}

}
