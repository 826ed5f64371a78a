package com.zalvorio.AddIns.Ajax;

import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationStd;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInSPOperation;

/**
 * AjaxSPExport
 *
 * Exports AddIn to Export Salary Plan data to a third party system
 */
public class AjaxSPExport extends SPOperationStd implements AddInSPOperation {

	/**
	 * Constructor
	 */
	public AjaxSPExport() {
		// Pairs the export UI class with this server class, so requests for this operation reach
		// the subclass.
		super("Export data","com.zalvorio.Client.Modules.Salary.SalaryPlan.OperationComponent.ExportUI",
				AjaxSalaryPlanExportServer.class.getName(),0);
	}

	
}
