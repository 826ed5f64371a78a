/*
 * Plugs the priority-sorted datasource into the inherited priority project-list factory by
 * overriding only the method that builds the datasource.
 */
package com.zalvorio.AddIns.Haldimand.Report;

import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReport;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting.ProjectListPriorityDatasourceFactory;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.FreeFormReporting.FreeFormReportDatasource;

import java.util.Locale;

public class ProjectsByPriorityDatasourceFactory extends ProjectListPriorityDatasourceFactory {

	protected FreeFormReportDatasource getDataSource(
			Application application, Locale locale, FreeFormReport report) {
		// Each call builds a new datasource, so each report run gets its own sorted rows and
		// helper.
		return new ProjectsByPriorityDatasource(application, locale, report);
	}
}
