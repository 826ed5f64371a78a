/*
 * Carries the run-time choices of the step progression operation from the UI to the server: which
 * action to run, and whether to limit it to a list of departments.
 */
package com.zalvorio.AddIns.Sturgeon.StepProgression;

import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperation;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationParametersStd;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanElementItem;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanVersion;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanYear;

import java.util.ArrayList;
import java.util.List;

public class StepProgressionParameters extends SPOperationParametersStd {
	/**
	 * The two operation codes equal the indexes of the UI radio buttons, because the UI passes the
	 * selected index straight in as the operation type.
	 */
	public static final int GENERATE_STEPS = 0;
	public static final int DELETE_STEPS = 1;
	
	private int operationType = GENERATE_STEPS;
	private List<SalaryPlanElementItem> departments = new ArrayList<SalaryPlanElementItem>(); 
	/**
	 * Defaults to true, and the server reads the departments list only when this is false.
	 */
	private boolean all = true;
	
	public StepProgressionParameters(SPOperation operation, SalaryPlanYear year, SalaryPlanVersion version, int operationType) {
		super(operation, year, version);
		this.operationType = operationType; 
	}

	public int getOperationType() {
		return operationType;
	}

	public List<SalaryPlanElementItem> getDepartments() {
		return departments;
	}

	public void setDepartments(List<SalaryPlanElementItem> departments) {
		this.departments = departments;
	}

	public boolean isAll() {
		return all;
	}

	public void setAll(boolean all) {
		this.all = all;
	}

}
