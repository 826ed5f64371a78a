/*
 * Creates the Caledon project-details report datasource. createDatasource checks that the report
 * carries project-details parameters, turns off balances-only loading and then delegates to the
 * inherited factory. getDataSource is overridden to return the Caledon report datasource.
 */
package com.zalvorio.AddIns.Caledon.CapitalPlanReports;

import com.zalvorio.ClientServer.Data.CapitalPlan.Reporting.ProjectDetailsReportParams;
import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReport;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting.ProjectDetailsReportDatasourceFactory;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.FreeFormReporting.FreeFormReportDatasource;

import java.util.Locale;

public class CaledonProjectDetailsReportDatasourceFactory extends ProjectDetailsReportDatasourceFactory{
	 @Override
	 public FreeFormReportDatasource createDatasource (Application application, DBConnection con, Locale locale, Session session, FreeFormReport report) throws Exception
	 { 
	     // Null or wrongly typed parameters are rejected before the cast, so the cast cannot fail.
	     if (report.getParams() == null || !(report.getParams() instanceof ProjectDetailsReportParams))
	         throw new Exception("Must pass ProjectDetailsReportParams");
	         ProjectDetailsReportParams pdParams = (ProjectDetailsReportParams) report.getParams();
	         // This is set on the report's own parameter object before the super call receives the
	         // same report. The Caledon budget rows read line items as well as balances.
	         pdParams.setLoadBalancesOnly(false);
	         return super.createDatasource(application, con, locale, session, report);
	 }
	 protected FreeFormReportDatasource getDataSource (Application application, Locale locale, FreeFormReport report)
	 {
		    return new CaledonProjectDetailsReportDatasource(application,locale,report);
	 }
}
