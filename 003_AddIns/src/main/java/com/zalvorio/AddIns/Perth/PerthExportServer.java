package com.zalvorio.AddIns.Perth;

import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.EmployeePosStepPayPeriodSplit;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.ExportParameters;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationParameters;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationStatus;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.SummaryForExport;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanElementItem;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Utilities.TreeMapSet;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanOperations.ExportServer;

import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * Custom salary plan export.
 * <br>
 * Forces a summary output and re-labels the department of capital budget items
 */
public class PerthExportServer extends ExportServer {
    @Override
    public SPOperationStatus runOperation(Application application, DBConnection connection, Session session, Locale locale, SPOperationParameters params) throws Exception {
        //this method only specifies an extra parameter

        //check we get the parameters we expect
        if(!(params instanceof ExportParameters)) {
            // Anything other than ExportParameters fails without running the export.
            return new SPOperationStatus(false);
        }
        ExportParameters opParameter = (ExportParameters) params;
        //force a summary output
        opParameter.setSummary(true);

        // Summary output is forced on before the generic export runs, so the caller's choice is
        // overridden.
        application.log("Northfield-specific salary plan export");
        //run the generic export
        return super.runOperation(application, connection, session, locale, params);
    }

    /**
     * Summarises the splits for export. Values of budget items that start
     * with CP or JO on accounts 5010 to 5070 are attached to the position's
     * home department, or the employee's home department if the position's
     * is &lt;General&gt;
     */
    @Override
    protected List<SummaryForExport> getSummaryForExport(List<EmployeePosStepPayPeriodSplit> in) {
        TreeMapSet<SummaryForExport> out = new TreeMapSet();
        for(EmployeePosStepPayPeriodSplit split : in) {

            // Splits sharing budget period, account, department and split type merge into one
            // summary row.
            SummaryForExport incoming = new SummaryForExport(
                    split.getPayCyclePeriod().getBudgetPeriod(),
                    split.getPayCategory().getAccount().getElementItem().getItem(),
                    split.getSplit().getDepartment().getElementItem().getItem(),
                    split.getSplit().getSplitType(),
                    "XXX");

            //an account code between 5010 and 5070 funded by a budget item
            //starting with CP or JO is re-labelled with the home department
            if((split.getSplit().getDepartment().getItem().startsWith("CP") || split.getSplit().getDepartment().getItem().startsWith("JO")) && split.getPayCategory().getAccount().getElementItem().getItem().compareTo("5010") >= 0 && split.getPayCategory().getAccount().getElementItem().getItem().compareTo("5070") <= 0) {

                // When the position's home department is "<General>", the employee's home
                // department is used instead.
                SalaryPlanElementItem dept = split.getEmployeePosStep().getPositionStep().getPosition().getHomeDept();
                if(dept.getItem().equals("<General>")) {
                    dept = split.getEmployeePosStep().getEmployee().getHomeDept();
                }
                incoming.setDepartment(dept.getItem());
            }

            SummaryForExport exp = out.get(incoming);
            if(exp == null) {
                out.add(incoming);
                exp = incoming;
            }
            //add data
            if(split.getSplit().getPosition().isIncludeFTE() && split.getSplit().getEmployee().isIncludeFTE()) {
                exp.increaseFte(split.getSplit().getFTEAllocated());
            }
            exp.increaseHrs(split.getSplit().getHrsAllocated());
            // The amount combines benefit and compensation.
            exp.increaseAmount(split.getSplit().getBenefitAmt() + split.getSplit().getCompAmt());
        }
        return new Vector<SummaryForExport>(out.values());
    }
}
