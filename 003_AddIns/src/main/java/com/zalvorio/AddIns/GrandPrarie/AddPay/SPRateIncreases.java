/*
 * Registers the Rate Increases salary plan operation as an add-in, naming its client UI and server
 * classes by fully qualified name, with employee position steps set to reload and the report list
 * set not to reset.
 */
package com.zalvorio.AddIns.GrandPrarie.AddPay;

import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationStd;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInSPOperation;

public class SPRateIncreases extends SPOperationStd implements AddInSPOperation {

    public SPRateIncreases() {
        super("Rate Increases", SPRateIncreasesUI.class.getName(), SPRateIncreasesServer.class.getName(), 3);
        setReloadEmployeePositionSteps(true);
        setResetReportList(false);

    }

}
