/*
 * Sends the salary plan report requests of the generic salary plan datasource on to static report
 * methods in this package. One call builds the spreadsheet models for a requested report, and the
 * other lists the reports available for a plan year and version. Both pass their arguments through
 * unchanged and let any exception reach the caller.
 */
package com.zalvorio.AddIns.Lambton.SPReports;

import com.zalvorio.ClientServer.Data.General.SimpleReport.SimpleSpreadsheetModel;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Report.GetReportParameter;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Report.SPReportSchemeSet;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanVersion;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanYear;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.SalaryPlanGenericDatasource;

import java.util.List;
import java.util.Locale;

/**
 * Datasource class for salary plan reports.
 * The reports and the report list come from the report methods of this add-in.
 * @see com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Report.GetReportParameter
 */
public class LambtonSalaryPlanDatasource extends SalaryPlanGenericDatasource 
{

	/**
	 * The same connection and session are handed on, so the report is built on the caller's
	 * database connection.
	 */
	public List<SimpleSpreadsheetModel> getReport(Application app, DBConnection conn, Session session, Locale locale, GetReportParameter reportParam)
			throws Exception {
		
		return LambtonSalaryPlanReportMethods.getReport(app, conn, session, locale, reportParam);
	}

	/**
	 * The list is limited to the given plan year and version.
	 */
	public SPReportSchemeSet getReportList(Application app, DBConnection conn, Session session, SalaryPlanYear year, SalaryPlanVersion version)
			throws Exception {
		
		return LambtonSalaryPlanReportMethods.getReportList(app, conn, session, year, version);
	}
}
