/*
 * Declares the add-in's "Export data" salary plan operation. The client UI is named by a string
 * and the server side by ROWExportServer's class name.
 */
package com.zalvorio.AddIns.ROW;

import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationStd;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInSPOperation;

public class ROWSPExport extends SPOperationStd implements AddInSPOperation
{
	public ROWSPExport()
	{
		super("Export data", "com.zalvorio.Client.Modules.Salary.SalaryPlan.OperationComponent.ExportUI", 
				ROWExportServer.class.getName(), 0);
	}

}
