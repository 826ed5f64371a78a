/*
 * Declares the Distributions by Department report, which inherits all report building from
 * PlanbyEmployeewithinDepartment unchanged and overrides only the scheme it returns.
 */
package com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.Reports;

import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Report.SPReportScheme;

public class DistributionsbyDepartment extends PlanbyEmployeewithinDepartment{

public DistributionsbyDepartment(int seqNo){
    super(seqNo);
}

public SPReportScheme getReportScheme() {
  return new SPReportScheme("Distributions by Department",
                            1,
                            3,
                            false,
                            true,
                            true
    );
}

}//class
