/*
 * Declares the Distributions by Account within Department report as a
 * PlanbyEmployeewithinDepartment that inherits its report building. Apart from its own scheme, it
 * changes only the distribution type value it hands to the parent's department report method.
 */
package com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.Reports;

import com.zalvorio.ClientServer.Data.General.SimpleReport.SimpleSpreadsheetModel;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Report.GetReportParameter;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Report.SPReportScheme;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;

import java.util.List;
import java.util.Locale;

public class DistributionsbyAccountwithinDepartment extends PlanbyEmployeewithinDepartment{

public DistributionsbyAccountwithinDepartment(int seqNo){
  super(seqNo);
}

public SPReportScheme getReportScheme() {
  return new SPReportScheme("Distributions by Account within Department",
                            1,
                            3,
                            false,
                            true,
                            true
    );
}



/**
 * The distributionTypeToSortBy argument is ignored: whatever a caller passes, the parent method
 * always runs with 5 here.
 */
protected List<SimpleSpreadsheetModel> getDistributionsReportWithinDepartment(Application app, DBConnection conn, User user, Locale locale, GetReportParameter reportParameter, int distributionTypeToSortBy) throws Exception {
  return super.getDistributionsReportWithinDepartment(app, conn, user, locale, reportParameter, 5);

}//method




}//class
