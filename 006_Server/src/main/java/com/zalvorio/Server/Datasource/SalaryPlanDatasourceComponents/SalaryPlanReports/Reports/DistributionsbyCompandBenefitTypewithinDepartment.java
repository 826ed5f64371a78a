/*
 * Declares the Distributions by Comp. and Benefit Type within Department report, which inherits
 * report building from PlanbyEmployeewithinDepartment. It overrides only its scheme and the
 * distribution type value passed on to the parent.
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

public class DistributionsbyCompandBenefitTypewithinDepartment extends PlanbyEmployeewithinDepartment{
  public DistributionsbyCompandBenefitTypewithinDepartment(int seqNo){
    super(seqNo);
  }

  public SPReportScheme getReportScheme() {
    return new SPReportScheme("Distributions by Comp. and Benefit Type within Department",
                              1,
                              3,
                              false,
                              true,
                              true
      );
  }



  /**
   * Discards the caller's distributionTypeToSortBy and always calls the parent with 6. This is the
   * same number the within-group comp and benefit report passes to DistributionReportModel.
   */
  protected List<SimpleSpreadsheetModel> getDistributionsReportWithinDepartment(Application app, DBConnection conn, User user, Locale locale, GetReportParameter reportParameter, int distributionTypeToSortBy) throws Exception {
    return super.getDistributionsReportWithinDepartment(app, conn, user, locale, reportParameter, 6);
  }//method




}//class
