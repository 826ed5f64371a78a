/*
 * Registers the salary plan export operation as an add-in, pairing the client export UI class with
 * NorfolkExportServer as its server-side handler.
 */
package com.zalvorio.AddIns.Norfolk.SalaryPlan;

import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationStd;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInSPOperation;

public class NorfolkSPExport extends SPOperationStd implements AddInSPOperation
{
	public NorfolkSPExport()
	{
		super( "Export data", "com.zalvorio.Client.Modules.Salary.SalaryPlan.OperationComponent.ExportUI", NorfolkExportServer.class.getName(), 0 );
	}

}
