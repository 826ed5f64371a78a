/*
 * Declares the "Export data" add-in operation, pairing GPExportUI on the client with
 * GPExportServer on the server.
 */
package com.zalvorio.AddIns.GrandPrarie.SPExport;

import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationStd;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInSPOperation;

public class GPSPExport extends SPOperationStd implements AddInSPOperation
{
    public GPSPExport()
    {
        super("Export data", GPExportUI.class.getName(), GPExportServer.class.getName(), 3);
    }
}
