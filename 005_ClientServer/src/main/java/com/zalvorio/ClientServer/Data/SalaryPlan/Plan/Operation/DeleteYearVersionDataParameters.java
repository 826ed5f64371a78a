/*
 * Adds a delete mode to the standard operation parameters, choosing between removing plan data
 * only or data together with the model.
 */
package com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation;

import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanVersion;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanYear;

public class DeleteYearVersionDataParameters extends SPOperationParametersStd {
    public static final int DATA_ONLY = 0;
    public static final int DATA_AND_MODEL = 1;
    
    private int deleteType;
    
    public DeleteYearVersionDataParameters(SPOperation operation, SalaryPlanYear year, SalaryPlanVersion version) {
        super(operation, year, version);
        // A new instance always starts in DATA_ONLY mode.
        this.deleteType = DATA_ONLY;
    }

    public int getDeleteType() {
        return deleteType;
    }

    /**
     * Any value other than DATA_ONLY (0) or DATA_AND_MODEL (1) falls back to DATA_ONLY, so
     * setDeleteType(5) leaves the mode at 0 instead of keeping an unknown code.
     */
    public void setDeleteType(int deleteType) {
        if (deleteType == DATA_ONLY || deleteType == DATA_AND_MODEL) {
            this.deleteType = deleteType;
        } else {
            this.deleteType = DATA_ONLY;
        }   
    }
}
