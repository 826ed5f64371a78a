package com.zalvorio.AddIns.GrandPrarie.StepProgression;

import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationStd;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInSPOperation;

/**
 * This AddIn, part of the Salary Plan, executes a Java operation. In this
 * case it generates employee position steps or deletes all except the first
 * step.
 *
 */
public class StepProgression extends SPOperationStd implements AddInSPOperation {

  public StepProgression() {
    // The UI and server classes are passed by class name so each side can load its own half of the
    // operation.
    super("Step progression", StepProgressionUI.class.getName(), StepProgressionServer.class.getName(), 3);
    setReloadEmployeePositionSteps(true);
    setResetReportList(true);
  }

}
