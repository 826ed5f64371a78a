package com.zalvorio.AddIns.Hunt;

import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationStd;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInSPOperation;

/**
 * Salary plan operation that fills benefit opening balances in the selected year and version from
 * a chosen source year and version.
 */
public class HuntSPOBals extends SPOperationStd implements AddInSPOperation {

    public HuntSPOBals() {
        super(  "Populate Benefits Opening Balances",
                HuntSPOBalsUI.class.getName(),
                HuntSPOBalsExport.class.getName(),
                0);

        // set true if this operation will make changes to the structure of the salary plan - rebuild employee/position relationship
        setReloadEmployeePositionSteps(true);

        // if operation will make changes to reported data that are used in standard reports,
        // set this true to refresh those reports when operation is completed
        setResetReportList(false);

    }
}
