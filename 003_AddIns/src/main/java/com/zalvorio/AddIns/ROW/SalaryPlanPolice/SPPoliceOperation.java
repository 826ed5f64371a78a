/*
 * Registers the police grade-step actions as a salary plan operation, naming SPPoliceUI for the
 * client and SPPoliceServer for the server, and asks for employee position steps to be reloaded
 * and the report list to be reset.
 */
package com.zalvorio.AddIns.ROW.SalaryPlanPolice;

import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationStd;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInSPOperation;

public class SPPoliceOperation extends SPOperationStd implements AddInSPOperation{

    public SPPoliceOperation() {
        super("Police Grade-Step actions", SPPoliceUI.class.getName(), SPPoliceServer.class.getName(), 0);
        setReloadEmployeePositionSteps(true);
        setResetReportList(true);
    }   

}
