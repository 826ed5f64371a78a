package com.zalvorio.AddIns.Perth;

import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationStd;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInSPOperation;

/**
 * Customised salary plan export
 */
public class PerthSPExport extends SPOperationStd implements AddInSPOperation {

    /**
     * The server component is named by class so this export runs through PerthExportServer; 0
     * selects the first tab.
     */
    public PerthSPExport() {
        super(
            //text describing this operation
            "Export data",
            //client UI for operation
            "com.zalvorio.Client.Modules.Salary.SalaryPlan.OperationComponent.ExportUI",
            //server component
            PerthExportServer.class.getName(),
            //tab to put operation on
            0
        );
    }
}
