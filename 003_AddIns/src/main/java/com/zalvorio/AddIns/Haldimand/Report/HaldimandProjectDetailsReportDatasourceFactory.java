/*
 * Wraps the base project-details factory. It checks that the report carries
 * ProjectDetailsReportParams, sets their maximum description width to 708, and then leaves the
 * actual datasource creation to the superclass.
 */
package com.zalvorio.AddIns.Haldimand.Report;

import com.zalvorio.ClientServer.Data.CapitalPlan.Reporting.ProjectDetailsReportParams;
import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReport;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting.ProjectDetailsReportDatasourceFactory;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.FreeFormReporting.FreeFormReportDatasource;

import java.util.Locale;

public class HaldimandProjectDetailsReportDatasourceFactory extends ProjectDetailsReportDatasourceFactory {

	public FreeFormReportDatasource createDatasource(Application application, DBConnection dbc, Locale locale, Session session, FreeFormReport freeFormReport) throws Exception {
		// Missing params, or params of any other type, raise a plain Exception before the
		// superclass is reached.
		if (freeFormReport.getParams() == null || !(freeFormReport.getParams() instanceof ProjectDetailsReportParams)) {
			throw new Exception("Must pass ProjectDetailsReportParams");
		}
		ProjectDetailsReportParams pdParams = (ProjectDetailsReportParams) freeFormReport.getParams();
    	
		pdParams.setMaxDescriptionWidth(708);
		return super.createDatasource(application, dbc, locale, session, freeFormReport);
	}
}
