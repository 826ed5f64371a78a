/*
 * Runs the department-by-group comparison report unchanged, including its loading, filtering,
 * comparison-year choice and summary sheet. It only swaps the sheet model built for each
 * department and for the summary to ChargesByGroupExtendedReportModel, and it reports its own
 * title.
 */
package com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.Reports;

import com.zalvorio.ClientServer.Data.General.SimpleReport.SimpleSpreadsheetModel;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.EmployeePosStepPayPeriodSplit;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Report.SPReportScheme;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanDecimals;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanElementItem;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanVersion;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanYear;
import com.zalvorio.ClientServer.Interfaces.MessageTranslator;
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.Reports.ReportModels.ChargesByGroupExtendedReportModel;

import java.util.List;

public class EmployeeschargedtoDepartmentbyGroupExtended extends EmployeeschargedtoDepartmentbyGroup  {

    public EmployeeschargedtoDepartmentbyGroupExtended(int id) {
		super(id);
	}
    
    public SPReportScheme getReportScheme() {
    	// Same numeric and flag arguments as the parent scheme; only the title differs.
    	return new SPReportScheme("Employees charged to Department by Group (extended)", 1, 3, true, true, false);
    }

    protected SimpleSpreadsheetModel createReportModel(MessageTranslator translator, String currency, List<EmployeePosStepPayPeriodSplit> preYearDeptSplits, List<EmployeePosStepPayPeriodSplit> deptSplits, SalaryPlanElementItem dept, SalaryPlanDecimals decimals, SalaryPlanVersion version, SalaryPlanVersion preVersion, SalaryPlanYear year, SalaryPlanYear preYear) {
    	// Receives the parent hook's arguments unchanged, including an empty preYearDeptSplits and
    	// a null preYear when no comparison year applies.
    	return new ChargesByGroupExtendedReportModel(translator, currency, preYearDeptSplits, deptSplits, dept, decimals, version, preVersion, year, preYear);
    }
}
