/*
 * Server side of the benefits opening balance operation. getSummaryForExport folds pay period
 * splits into summaries keyed by budget period, pay category and employee, summing FTE, hours and
 * amounts. runExport instead calls a stored procedure that computes opening balances from the
 * source year and version into the target year and version carried by HuntSPOBalsParameters.
 */
package com.zalvorio.AddIns.Hunt;

import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.EmployeePosStepPayPeriodSplit;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.ExportParameters;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.SummaryForExport;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Utilities.TreeMapSet;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBExecutableObject;
import com.zalvorio.Server.Database.DBStatement;
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanOperations.ExportServer;

import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class HuntSPOBalsExport extends ExportServer {

    @Override
    public Vector<SummaryForExport> getSummaryForExport(List<EmployeePosStepPayPeriodSplit> in) {
        // out.get finds a stored summary equal to a new one, so splits that match accumulate into
        // one entry.
        TreeMapSet<SummaryForExport> out = new TreeMapSet<SummaryForExport>();
        for (EmployeePosStepPayPeriodSplit split : in) {
            // Three segments are fixed to XXX, so the key is built from the budget period, the pay
            // category and, set next, the employee id.
            SummaryForExport incoming = new SummaryForExport(
                    split.getPayCyclePeriod().getBudgetPeriod(),
                    split.getPayCategory().getIdentifier(),
                    "XXX",
                    "XXX",
                    "XXX"
            );
            incoming.setEmployee(split.getEmployeePosStep().getEmployee().getEmployeeId());
            SummaryForExport exp = out.get(incoming);
            // When no equal summary exists, the new one is stored and becomes the accumulator;
            // otherwise the stored one receives this split's values.
            if (exp == null) {
                out.add(incoming);
                exp = incoming;
            }
            // FTE is only counted when both the position and the employee include it
            if (split.getSplit().getPosition().isIncludeFTE() && split.getSplit().getEmployee().isIncludeFTE()) {
                exp.increaseFte(split.getSplit().getFTEAllocated());
            }
            exp.increaseHrs(split.getSplit().getHrsAllocated());
            // Amount is benefit plus compensation: a split with benefit 200 and comp 1000 adds
            // 1200.
            exp.increaseAmount(split.getSplit().getBenefitAmt() + split.getSplit().getCompAmt());
        }
        // Returns the accumulated summaries in the set's order.
        return new Vector<SummaryForExport>(out.values());
    }

    protected boolean runExport(Application application, DBConnection connection, Session session, Locale locale, ExportParameters opParameter) {
        // Any other parameter type is rejected without touching the database.
        if (!(opParameter instanceof HuntSPOBalsParameters)) return false;
        HuntSPOBalsParameters params = (HuntSPOBalsParameters) opParameter;
        boolean success = false;
        try {

            // The four parameters below must be added in the order the procedure expects.
            DBExecutableObject eo = new DBExecutableObject(0, "", 1, 1, 4, false, 0, 0, "SP_CALC_BEN_OBALS_SP", "");
            DBStatement stmt = connection.createStatement(eo);
            stmt.addParameter(params.getYear().getYear().getYear());  // source year
            stmt.addParameter(params.getVersion().getVersion().getVersionId());  // source version
            stmt.addParameter(params.getTargetYear().getYear().getYear());  // target year
            stmt.addParameter(params.getTargetVersion().getVersion().getVersionId());  // target version
            stmt.execute();

            // commit on success or failure of export
            connection.commit();
            success = true;
        } catch (Exception ex) {
            // On failure the work is rolled back, the exception is logged and false is returned.
            connection.rollback();
            success = false;
            application.log(ex);
        }

        // A final commit runs whatever happened above; if it fails, the failure is logged and does
        // not change the result.
        try {
            connection.commit();
        } catch (Exception ex) {
            application.log(ex);
        }
        return success;
    }

}
