/*
 * Binds a CompModel to the operation, year and version held by SPOperationParametersStd; the model
 * reference is set once in the constructor with no setter, but the model's own fields can still be
 * changed through it.
 */
package com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation;

import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanVersion;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanYear;

public class ModelCompensationParameters extends SPOperationParametersStd {
    private static final long serialVersionUID = 50000L;
    private CompModel compModel;

    public ModelCompensationParameters(SPOperation operation, CompModel compModel, SalaryPlanYear year, SalaryPlanVersion version) {
        super(operation, year, version);
        this.compModel = compModel;
    }

    public CompModel getCompModel() {
        return compModel;
    }
}
