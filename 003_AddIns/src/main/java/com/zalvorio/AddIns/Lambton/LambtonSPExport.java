/*
 * Declares a salary plan add-in operation whose constructor passes a label, a client UI class name
 * and LambtonExportServer's class name to SPOperationStd.
 */
package com.zalvorio.AddIns.Lambton;

import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationStd;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInSPOperation;

public class LambtonSPExport extends SPOperationStd implements AddInSPOperation {

    public LambtonSPExport()
    {
        // getName() keeps the server class name in step if LambtonExportServer is renamed or
        // moved.
        super("Export data","com.zalvorio.Client.Modules.Salary.SalaryPlan.OperationComponent.ExportUI", LambtonExportServer.class.getName(), 0);
    }

}
