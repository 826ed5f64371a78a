/*
 * Report datasource for the Std layout. It keeps the base project-details behaviour but uses the
 * Std operating-impact rows, which carry no function or revenue grouping, and the heading-and-text
 * description rows. Each getter builds a new source from the current application, locale, params
 * and project.
 */
package com.zalvorio.AddIns.FortSask.ReportAlt;

import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReport;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting.ProjectDetailsReportDatasource;

import java.util.Locale;

import net.sf.jasperreports.engine.JRRewindableDataSource;

public class ProjectDetailsReportStdDatasource extends
		ProjectDetailsReportDatasource {

	public ProjectDetailsReportStdDatasource(Application theApplication,
			Locale theLocale, FreeFormReport theFreeFormReport) {
		super(theApplication, theLocale, theFreeFormReport);
	}
	
	@Override
	public JRRewindableDataSource getOpImpactSubReportDataSource() {
		return new ProjectDetailsOpImpactStdDatasource(getApplication(), getLocale(), getParams(), getCurrentProject());
	}

	@Override
	public JRRewindableDataSource getDescriptionSubReportDataSource() {
		return new ProjectDetailsDescriptionTxtDatasource(getApplication(), getLocale(), getParams(), getCurrentProject());
	}
}
