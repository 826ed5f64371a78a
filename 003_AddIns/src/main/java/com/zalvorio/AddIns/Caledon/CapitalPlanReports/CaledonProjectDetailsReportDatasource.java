/*
 * Report datasource for project-details reports whose budget subreports are built by the Caledon
 * budget datasource; everything else is inherited.
 */
package com.zalvorio.AddIns.Caledon.CapitalPlanReports;

import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReport;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting.ProjectDetailsReportDatasource;

import java.util.Locale;

import net.sf.jasperreports.engine.JRRewindableDataSource;

public class CaledonProjectDetailsReportDatasource extends ProjectDetailsReportDatasource {
	 public CaledonProjectDetailsReportDatasource (Application application, Locale locale,FreeFormReport report)
			 {
		    super(application,locale,report);
			 }
	 public JRRewindableDataSource getBudgetSubReportDataSource (int type, int level)
	 {
		    // Each call builds a new datasource for the current project and passes whether that
		    // type and level section is displayed.
		    return new CaldeonProjectDetailsBudgetDatasource(getApplication(),getLocale(),getParams(),getCurrentProject(),type,level,isBudgetSectionDisplayed(type, level));
	 }
}
