/*
 * Registers the Add Pay salary plan operation as an add-in, naming its client UI class and server
 * class by fully qualified name, with employee position steps set to reload and the report list
 * set not to reset.
 */
package com.zalvorio.AddIns.GrandPrarie.AddPay;

import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationStd;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInSPOperation;

public class SPAddPay extends SPOperationStd implements AddInSPOperation {

    public SPAddPay() {
        super("Add Pay", SPAddPayUI.class.getName(), SPAddPayServer.class.getName(), 3);
        setReloadEmployeePositionSteps(true);
        setResetReportList(false);

    }

}
