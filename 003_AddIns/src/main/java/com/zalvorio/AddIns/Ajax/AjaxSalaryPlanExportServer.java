package com.zalvorio.AddIns.Ajax;

import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.EmployeePosStepPayPeriodSplit;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.ExportParameters;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationParameters;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationStatus;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.SummaryForExport;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Utilities.TreeMapSet;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanOperations.ExportServer;

import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * AjaxSalaryPlanExportServer
 * 
 * This provides an example of how to provide a subclass of the salary plan export server functionality.
 * The code runs the Salary Plan Export (SPExport), then subclasses it in order to take the put from it and 
 * reformat the output information for use with Company X.
 */
public class AjaxSalaryPlanExportServer extends ExportServer {

	/**
	 * Logs the Ajax-specific export and runs the standard export; parameters other than
	 * export parameters return an unsuccessful status.
	 */
    public SPOperationStatus runOperation(Application application, DBConnection dbConnection, Session session, Locale locale, SPOperationParameters operationParameters) throws Exception {
        // Any other parameter type returns an unsuccessful status without logging or exporting.
        if (!(operationParameters instanceof ExportParameters))
            return new SPOperationStatus(false);
        ExportParameters opParameter = (ExportParameters)operationParameters;
        application.log("Ajax-specific salary plan export");
        return super.runOperation(application, dbConnection, session, locale, operationParameters);
    }
	
    /**
     * Reformats the existing output information in order to conform to the demands of Company X.
     * @param deptSplits are the department split objects to summarize for export
     */
    protected List<SummaryForExport> getSummaryForExport(List<EmployeePosStepPayPeriodSplit> deptSplits) {
        TreeMapSet<SummaryForExport> out = new TreeMapSet<SummaryForExport>();
    
        for (EmployeePosStepPayPeriodSplit split : deptSplits) {
            split.getPayCategory().getAccount().getElementItem().getItem();
            // By default the split is charged to its own split department.
            String splitHomeDept = split.getSplit().getDepartment().getElementItem().getItem();
            // pay categories of type 1 are charged to the employee's home department
            if (split.getPayCategory().getType() == 1)
                splitHomeDept = split.getEmployeePosStep().getEmployee().getHomeDept().getItem();
            // Splits with the same period, account, department and split type merge into one
            // summary row.
            SummaryForExport incoming = new SummaryForExport(split.getPayCyclePeriod().getBudgetPeriod(), split.getPayCategory().getAccount().getElementItem().getItem(), 
                splitHomeDept, split.getSplit().getSplitType(), "XXX");
            // Rows are looked up by key equality, so the first split with a key creates the row
            // and later ones add to it.
            SummaryForExport exp = out.get(incoming);
            if (exp == null) {
                out.add(incoming);
                exp = incoming;
            }

            // FTE is added only when both the position and the employee include FTE; hours and
            // amounts are always added.
            if (split.getSplit().getPosition().isIncludeFTE() && split.getSplit().getEmployee().isIncludeFTE())
                exp.increaseFte(split.getSplit().getFTEAllocated());
            exp.increaseHrs(split.getSplit().getHrsAllocated());
            exp.increaseAmount(split.getSplit().getBenefitAmt() + split.getSplit().getCompAmt());
        }
        // The result follows the ordering of the TreeMapSet values.
        return new Vector<SummaryForExport>(out.values());
    }
}
