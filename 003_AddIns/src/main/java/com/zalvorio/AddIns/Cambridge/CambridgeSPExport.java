/*
 * Registers a salary-plan operation named "Export data" that pairs the standard export UI class
 * with CambridgeExportServer by class name.
 */
package com.zalvorio.AddIns.Cambridge;

import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationStd;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInSPOperation;

public class CambridgeSPExport extends SPOperationStd implements AddInSPOperation
{
  public CambridgeSPExport ()
  {
    super ("Export data",
      "com.zalvorio.Client.Modules.Salary.SalaryPlan.OperationComponent.ExportUI",
      CambridgeExportServer.class.getName (),
      0);
  }
}
