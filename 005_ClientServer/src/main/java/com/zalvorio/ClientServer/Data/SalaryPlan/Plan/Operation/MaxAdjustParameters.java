/*
 * Binds a MaxAdjust to the operation, year and version held by SPOperationParametersStd; the
 * wrapped reference is fixed at construction with no setter, though the MaxAdjust fields
 * themselves stay mutable.
 */
package com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation;

import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanVersion;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanYear;

public class MaxAdjustParameters extends SPOperationParametersStd {
    private MaxAdjust maxAdjust;

    public MaxAdjustParameters(SPOperation operation, MaxAdjust maxAdjust, SalaryPlanYear year, SalaryPlanVersion version) {
        super(operation, year, version);
        this.maxAdjust = maxAdjust;
    }

    public MaxAdjust getMaxAdjust() {
        return maxAdjust;
    }
}
