/*
 * Salary-plan export operation. runOperation accepts only export parameters, switches them to
 * summary mode and delegates to the inherited export. getSummaryForExport sorts the pay-period
 * splits and merges each split into a summary record built from budget period, account,
 * department, split type and position status. Splits whose records compare equal share one record,
 * which accumulates FTE, hours and amount.
 */
package com.zalvorio.AddIns.Cambridge;

import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.EmployeePosStepPayPeriodSplit;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.ExportParameters;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationParameters;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationStatus;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.SummaryForExport;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanOperations.ExportServer;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class CambridgeExportServer extends ExportServer
{
  @Override public SPOperationStatus runOperation (Application application, DBConnection con, Session session, Locale locale, SPOperationParameters params) throws Exception
  {
    // Any other parameter type returns a failed status without exporting.
    if (!(params instanceof ExportParameters))
      return new SPOperationStatus (false);
    ExportParameters opParameter = (ExportParameters) params;
    opParameter.setSummary(true);
    application.log("Cambridge-specific salary plan export");
    return super.runOperation (application,con,session,locale,params);
  }

  protected List<SummaryForExport> getSummaryForExport (List<EmployeePosStepPayPeriodSplit> in)
  {
    // The caller's list is sorted in place. When consecutive splits produce equal records, the
    // last-element check below finds them without a search.
    Collections.sort (in,new EmployeePosStepPayPeriodSplit.AltSort ());
    Vector<SummaryForExport> out = new Vector<SummaryForExport> ();
    for (EmployeePosStepPayPeriodSplit split: in)
    {
      SummaryForExport exs = new SummaryForExport (
          split.getPayCyclePeriod ().getBudgetPeriod (),
          split.getPayCategory ().getAccount ().getElementItem ().getItem (),
          split.getSplit ().getDepartment ().getElementItem ().getItem (),
          split.getSplit ().getSplitType (),
          split.getEmployeePosStep ().getPositionStep ().getPosition ().getStatus ());
      // The last record is checked first. If it does not match, indexOf still merges splits whose
      // records are not adjacent.
      if (out.size () > 0 && out.lastElement ().equals (exs))
        exs = out.lastElement ();
      else
      {
      int index = out.indexOf (exs);
        if (index < 0)
          out.add (exs);
        else exs = out.get (index);
      }
      
      // FTE is added only when both the position and the employee include FTE. Hours and amount
      // are always added.
      if (split.getSplit ().getPosition ().isIncludeFTE () && split.getSplit ().getEmployee ().isIncludeFTE ())
        exs.increaseFte (split.getSplit ().getFTEAllocated ());
      exs.increaseHrs (split.getSplit ().getHrsAllocated ());
      // Amount is benefit plus compensation, for example 200 + 1000 = 1200.
      exs.increaseAmount (split.getSplit ().getBenefitAmt () + split.getSplit ().getCompAmt ());
    }
    return out;
  }

}
