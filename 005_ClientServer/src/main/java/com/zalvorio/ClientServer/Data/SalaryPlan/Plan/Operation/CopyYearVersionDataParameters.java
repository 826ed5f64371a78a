/*
 * Pairs a CopyYearVersionData with the operation, year and version kept by
 * SPOperationParametersStd; the year and version given to the superclass are held apart from the
 * toYear and toVersion inside the data object.
 */
package com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation;

import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanVersion;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanYear;

public class CopyYearVersionDataParameters extends SPOperationParametersStd {

    private CopyYearVersionData data;

    public CopyYearVersionDataParameters(SPOperation operation, CopyYearVersionData data, SalaryPlanYear year, SalaryPlanVersion version) {
        super(operation, year, version);
        this.data =  data;
    }

    public CopyYearVersionData getData() {
        return data;
    }
}
