/*
 * Defines a salary plan operation labelled "Export data". Its client side is the ExportUI
 * component and its server side is MiltonExportServer.
 */
package com.zalvorio.AddIns.Milton;

import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationStd;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInSPOperation;

// MiltonSPExport is a Salary Plan Operation
public class MiltonSPExport extends SPOperationStd implements AddInSPOperation
{
    public MiltonSPExport() {
        super("Export data", "com.zalvorio.Client.Modules.Salary.SalaryPlan.OperationComponent.ExportUI", MiltonExportServer.class.getName(), 0);
        }

    }
