/*
 * Registers the "Consolidate Splits" salary plan operation with its client UI class and server
 * class, and sets the flag to reload employee position steps.
 */
package com.zalvorio.AddIns.Milton.SPSplitsConsol;

import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationStd;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInSPOperation;

public class SPSplitsConsol extends SPOperationStd implements AddInSPOperation
{

    public SPSplitsConsol()
    {
        super("Consolidate Splits",

            SPSplitsConsolUI.class.getName(),
            SPSplitsConsolServer.class.getName(),

            0);

        setReloadEmployeePositionSteps(true);
    }
}
