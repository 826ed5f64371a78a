package com.zalvorio.AddIns.Ajax;

import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.EmployeePositionStep;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.EmployeePosStepPayPeriodSplitFacade;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanDecimals;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanElementItem;
import com.zalvorio.ClientServer.Interfaces.MessageTranslator;

import java.util.Comparator;
import java.util.List;

/**
 * AjaxEmployeesChargedToDepartmentByEmpModel
 * 
 * Model for Summary AjaxEmployeesChargedToDepartment report broken out by employee.
 * Operates on a list of facade objects for the department split and employee position information.
 */
public class AjaxEmployeesChargedToDepartmentByEmpModel extends AjaxEmployeesChargedToDepartmentByPosModel {
	
	/**
	 * Constructor
	 * @param translator to translate the object for local use
	 * @param currency associated with the model
	 * @param deptSplits list of department splits
	 * @param dept associated with this model
	 * @param decimals object to control the decimal places in the output
	 */
	public AjaxEmployeesChargedToDepartmentByEmpModel(MessageTranslator translator, String currency, 
			List<EmployeePosStepPayPeriodSplitFacade> deptSplits, SalaryPlanElementItem dept,
			SalaryPlanDecimals decimals) {
		super(translator,currency,deptSplits,dept,decimals);
	}

	/**
	 * Overridable function which returns the object used to sort the entries when displaying
	 */
	protected Comparator getSorter() {
		return new java.util.Comparator() {
			public int compare(Object o1, Object o2) {
				// Non-step objects compare as equal, so the sort leaves their relative order
				// unchanged.
				if (! (o1 instanceof EmployeePositionStep)) return 0;
				if (! (o2 instanceof EmployeePositionStep)) return 0;
				EmployeePositionStep s1 = (EmployeePositionStep)o1;
				EmployeePositionStep s2 = (EmployeePositionStep)o2;
				
				// Employee is compared first so rows group by employee, matching getPrimaryID; the
				// primary-cell blanking in setup depends on equal IDs being adjacent.
				int c = s1.getEmployee().compareTo(s2.getEmployee());
				if (c != 0) return c;
				c = s1.getPositionStep().getPosition().compareTo(s2.getPositionStep().getPosition());
				if (c != 0) return c;
				// The step decides last, so an employee holding one position at several steps gets
				// one row per step.
				return s1.getPositionStep().compareTo(s2.getPositionStep());
				
			}
		};
	}
	
	/**
	 * Overridable function which returns the primary header info for this spreadsheet
	 */
	protected String getPrimaryHeader() {
		return "Employee";
	}

	/**
	 * Overridable function which returns the secondary header info for this spreadsheet
	 */
	protected String getSecondaryHeader() {
		return "Position";
	}

	/**
	 * Overridable function which returns the string id of the report info for the row
	 * @param eps which is used to represent the given row
	 */	
	protected String getPrimaryID(EmployeePositionStep eps) {
		// Must agree with the first key of getSorter, otherwise repeated employees are not
		// adjacent and their names are printed again.
		return eps.getEmployee().toString();
	}

	/**
	 * Overridable function which returns the string id of the report info for the row
	 * @param eps which is used to represent the given row
	 */	
	protected String getSecondaryID(EmployeePositionStep eps) {
		return eps.getPositionStep().getPosition().toString();
	}
	
	
	
}
