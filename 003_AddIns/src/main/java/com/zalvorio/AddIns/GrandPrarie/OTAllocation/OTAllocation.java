/*
 * Registers the Allocation of Hours operation as an add-in with its client UI and server classes
 * named by class name, and sets both the employee position steps reload and the report list reset.
 */
package com.zalvorio.AddIns.GrandPrarie.OTAllocation;

import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationStd;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInSPOperation;

public class OTAllocation extends SPOperationStd implements AddInSPOperation {

    public OTAllocation() {
        super("Allocation of Hours", OTAllocationUI.class.getName(), OTAllocationServer.class.getName(), 3);
        setReloadEmployeePositionSteps(true);
        setResetReportList(true);

    }

}
