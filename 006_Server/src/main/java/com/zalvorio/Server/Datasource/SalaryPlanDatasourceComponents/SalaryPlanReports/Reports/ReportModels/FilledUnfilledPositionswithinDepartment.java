/*
 * Defines a department report variant that reuses all of UnfilledPositionswithinDepartment except
 * two things: it supplies its own report scheme titled "All Positions within Department", and it
 * builds a FilledUnfilledReportModel in place of the parent's model. The sequence number is passed
 * straight to the parent.
 */
package com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.Reports.ReportModels;

import com.zalvorio.ClientServer.Data.General.SimpleReport.SimpleSpreadsheetModel;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Employee;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Report.SPReportScheme;
import com.zalvorio.ClientServer.Interfaces.ConvertStringArray;
import com.zalvorio.ClientServer.Interfaces.MessageTranslator;
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.Reports.UnfilledPositionswithinDepartment;

import java.util.List;

public class FilledUnfilledPositionswithinDepartment extends UnfilledPositionswithinDepartment {

	public FilledUnfilledPositionswithinDepartment(int seqNo) {
		super(seqNo);
	}

	@Override
	public SPReportScheme getReportScheme() {
		// A new scheme object is created on every call.
		return new SPReportScheme("All Positions within Department", 1, 3, false, false, false);
	}

	@Override
	protected SimpleSpreadsheetModel getReportModel(MessageTranslator translator, List<Employee> employees, ConvertStringArray stringArray, boolean isSummary) {
		// Hands the same translator, employee list, string array and summary flag to the
		// filled-and-unfilled model.
		return new FilledUnfilledReportModel(translator, employees, stringArray, isSummary);
	}

}
