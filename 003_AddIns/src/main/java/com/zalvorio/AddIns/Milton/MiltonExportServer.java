/*
 * Salary plan export variant that always produces a summary export and groups pay-period splits
 * into summary lines. runOperation forces summary mode and then runs the inherited export.
 * getSummaryForExport builds one summary per distinct combination of budget period, account, split
 * department, split type and home department, and adds up FTE, hours and amounts.
 */
package com.zalvorio.AddIns.Milton;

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

public class MiltonExportServer extends ExportServer {
    public SPOperationStatus runOperation(Application application, DBConnection connection, Session session, Locale locale, SPOperationParameters params)
            throws Exception {
        // Any other parameter type yields a failed status without logging or exporting.
        if (!(params instanceof ExportParameters)) return new SPOperationStatus(false);
        ExportParameters opParameter = (ExportParameters)params;
        // Set on the caller's parameter object, since params and opParameter are the same object.
        opParameter.setSummary(true);
        application.log("Brookvale-specific salary plan export");
        return super.runOperation(application, connection, session, locale, params);
    }
    
    protected List<SummaryForExport> getSummaryForExport(List<EmployeePosStepPayPeriodSplit> in) {
        // Sorts the caller's list in place with the alternative order, so splits of one summary
        // tend to sit next to each other.
        Collections.sort(in, new EmployeePosStepPayPeriodSplit.AltSort());
        Vector<SummaryForExport> out = new Vector<SummaryForExport>();
        for (EmployeePosStepPayPeriodSplit split : in) {
            SummaryForExport exs = new SummaryForExport(split.getPayCyclePeriod().getBudgetPeriod(), split.getPayCategory().getAccount().getElementItem().getItem(), split.getSplit().getDepartment().getElementItem().getItem(), split.getSplit().getSplitType(), split.getEmployeePosStep().getEmployee().getHomeDept().getItem());
            // Fast path: compares with the last summary first. Otherwise a linear indexOf finds an
            // earlier equal summary, and the new one is appended only when none exists, so each
            // distinct summary appears once and gathers all its splits.
            if (out.size() > 0 && out.lastElement().equals(exs)) exs = out.lastElement();
            else {
                int index = out.indexOf(exs);
                if (index < 0) out.add(exs);
                else exs = out.get(index);
            }
            // FTE is added only when both the position and the employee count toward FTE; hours
            // and the sum of benefit and compensation amounts are always added.
            if (split.getSplit().getPosition().isIncludeFTE() && split.getSplit().getEmployee().isIncludeFTE()) exs.increaseFte(split.getSplit().getFTEAllocated());
            exs.increaseHrs(split.getSplit().getHrsAllocated());
            exs.increaseAmount(split.getSplit().getBenefitAmt() + split.getSplit().getCompAmt());
        }
        return out;
    }

}
