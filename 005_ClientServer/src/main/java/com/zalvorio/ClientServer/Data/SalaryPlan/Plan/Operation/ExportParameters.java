/*
 * Adds a single summary flag to the standard operation parameters; it is set in the constructor
 * and can be changed afterwards through setSummary.
 */
package com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation;

import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanVersion;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanYear;

public class ExportParameters extends SPOperationParametersStd {
    private boolean summary;

    public ExportParameters(SPOperation operation, SalaryPlanYear year, SalaryPlanVersion version, boolean summary) {
        super(operation, year, version);
        this.summary = summary;
    }

    public boolean isSummary() {
        return summary;
    }

    public void setSummary(boolean summary) {
        this.summary = summary;
    }
}
