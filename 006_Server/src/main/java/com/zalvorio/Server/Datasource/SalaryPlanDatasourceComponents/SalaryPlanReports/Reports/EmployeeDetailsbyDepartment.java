/*
 * Reuses the employee detail report logic it inherits from EmployeeDetailsbyEmployee unchanged and
 * differs from it only in the report scheme it returns.
 */
package com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.Reports;

import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Report.SPReportScheme;

public class EmployeeDetailsbyDepartment extends EmployeeDetailsbyEmployee {


	public EmployeeDetailsbyDepartment(int seqNo) {
		super(seqNo);

	}


	@Override
	public SPReportScheme getReportScheme() {
		return new SPReportScheme("Employee Details by Department"
				, 3
				, 3
				, false
				, true
				, true
				);
	}






}
