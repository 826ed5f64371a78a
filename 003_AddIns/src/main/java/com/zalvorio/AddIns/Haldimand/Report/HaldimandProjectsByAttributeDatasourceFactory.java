/*
 * Overrides the factory hook so the projects-by-attribute report is served by
 * HaldimandProjectsByAttributeDatasource, with its helper-based budget and priority fields,
 * instead of the base datasource.
 */
package com.zalvorio.AddIns.Haldimand.Report;

import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReport;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting.ProjectsByAttributeDatasourceFactory;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.FreeFormReporting.FreeFormReportDatasource;

import java.util.Locale;

public class HaldimandProjectsByAttributeDatasourceFactory extends ProjectsByAttributeDatasourceFactory {

	protected FreeFormReportDatasource getDataSource(Application application, Locale locale, FreeFormReport freeFormReport) {
		return new HaldimandProjectsByAttributeDatasource(application, locale, freeFormReport);
	}
}
