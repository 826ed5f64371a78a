package com.zalvorio.AddIns.Ajax;

import com.zalvorio.ClientServer.Data.General.SimpleReport.SimpleSpreadsheetModel;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.EmployeePosStepPayPeriodSplitFacade;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanDecimals;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanElementItem;
import com.zalvorio.ClientServer.Interfaces.MessageTranslator;

import java.util.List;

/**
 * Employees Charged to Department (by Employee)
 * 
 * Expect to use this code as a add-in to the product
 * 
 * This is different from the main report in that it provides two sheets
 * A summary report that totals all employees by department and a breakdown report org the employees by department
 */
public class AjaxEmployeesChargedToDepartmentByEmp extends AjaxEmployeesChargedToDepartmentByPos {
	
	/**
	 * Constructor
	 */
	public AjaxEmployeesChargedToDepartmentByEmp() {
		// Passes sequence number 101 so this add-in is ordered after the by-position report, which
		// uses 100.
		super(101);
	}
	
	/**
	 * Returns the model object for the report
	 * @throws Exception 
	 */
	protected SimpleSpreadsheetModel getModel(MessageTranslator translator, String currency, 
			List<EmployeePosStepPayPeriodSplitFacade> deptSplits, SalaryPlanElementItem dept, 
			SalaryPlanDecimals decimals) throws Exception {
		// Only the model differs from the by-position report; loading, filtering and the summary
		// sheet are inherited.
		return new AjaxEmployeesChargedToDepartmentByEmpModel(translator, currency, deptSplits, dept,decimals);
	}
	
	protected String getTitle() {
		return "Compensation & Benefits by Business Unit (by Employee)";
	}

}
