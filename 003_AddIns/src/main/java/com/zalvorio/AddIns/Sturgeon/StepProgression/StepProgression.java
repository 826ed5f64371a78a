/*
 * Registers the step progression salary plan operation with its UI and server classes, and flags
 * employee position steps for reload and the report list for reset.
 */
package com.zalvorio.AddIns.Sturgeon.StepProgression;

import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationStd;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInSPOperation;

public class StepProgression extends SPOperationStd implements AddInSPOperation {

	public StepProgression() {
		super("Step progression", StepProgressionUI.class.getName(), StepProgressionServer.class.getName(), 0);
		setReloadEmployeePositionSteps(true);
		setResetReportList(true);
	}

}
