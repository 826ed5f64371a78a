/*
 * Report model that inherits everything from UnfilledReportModel and changes only one thing: its
 * answer to unfilledOnly().
 */
package com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.Reports.ReportModels;

import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Employee;
import com.zalvorio.ClientServer.Interfaces.ConvertStringArray;
import com.zalvorio.ClientServer.Interfaces.MessageTranslator;

import java.util.List;

public class FilledUnfilledReportModel extends UnfilledReportModel {

	public FilledUnfilledReportModel(MessageTranslator translator, List<Employee> employees, ConvertStringArray stringArray, boolean isSummary) {
		super(translator, employees, stringArray, isSummary);
	}

	@Override
	protected boolean unfilledOnly() {
		// Returns false for this variant.
		return false;
	}

}
