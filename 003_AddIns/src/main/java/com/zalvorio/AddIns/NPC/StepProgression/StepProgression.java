/*
 * Declares the step progression salary-plan operation: it hands the base operation its display
 * name, the UI and server class names and 0, then turns on the reload-employee-position-steps and
 * reset-report-list flags.
 */
package com.zalvorio.AddIns.NPC.StepProgression;

import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationStd;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInSPOperation;

 public class StepProgression extends SPOperationStd implements AddInSPOperation {
     public StepProgression() {
         super("Step progression", StepProgressionUI.class.getName(), StepProgressionServer.class.getName(), 0);
         setReloadEmployeePositionSteps(true);
         setResetReportList(true);
     }
 }
