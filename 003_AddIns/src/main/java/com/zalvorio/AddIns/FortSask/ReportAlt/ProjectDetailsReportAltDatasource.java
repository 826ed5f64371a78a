/*
 * Report datasource for the Alt layout. It keeps the base project-details behaviour and swaps in
 * two subreport sources: the Alt operating-impact rows, grouped by function and by revenue or
 * expenditure, and the heading-and-text description rows. Each getter builds a new source from the
 * current application, locale, params and project.
 */
package com.zalvorio.AddIns.FortSask.ReportAlt;

import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReport;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting.ProjectDetailsReportDatasource;

import java.util.Locale;

import net.sf.jasperreports.engine.JRRewindableDataSource;

public class ProjectDetailsReportAltDatasource extends
		ProjectDetailsReportDatasource {

	public ProjectDetailsReportAltDatasource(Application theApplication,
			Locale theLocale, FreeFormReport theFreeFormReport) {
		super(theApplication, theLocale, theFreeFormReport);
	}
	
	@Override
	public JRRewindableDataSource getOpImpactSubReportDataSource() {
		return new ProjectDetailsOpImpactAltDatasource(getApplication(), getLocale(), getParams(), getCurrentProject());
	}
	
	@Override
	public JRRewindableDataSource getDescriptionSubReportDataSource() {
		return new ProjectDetailsDescriptionTxtDatasource(getApplication(), getLocale(), getParams(), getCurrentProject());
	}

}
