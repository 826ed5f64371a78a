/*
 * Export parameters that carry both ends of the copy: the inherited year and version are the
 * source, which HuntSPOBalsExport reads through getYear and getVersion, and the extra fields hold
 * the target.
 */
package com.zalvorio.AddIns.Hunt;

import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.ExportParameters;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperation;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanVersion;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanYear;

/**
 * Add a target year and version for this operation
 */
public class HuntSPOBalsParameters extends ExportParameters {

    /**
     * Set once in the constructor; no setters exist.
     */
    private SalaryPlanYear targetYear;
    private SalaryPlanVersion targetVersion;

    public HuntSPOBalsParameters(SPOperation operation, SalaryPlanYear sourceYear, SalaryPlanVersion sourceVersion, SalaryPlanYear targetYear, SalaryPlanVersion targetVersion) {
        super(operation, sourceYear, sourceVersion, true);
        this.targetYear = targetYear;
        this.targetVersion = targetVersion;
    }

    public SalaryPlanYear getTargetYear() {
        return targetYear;
    }

    public SalaryPlanVersion getTargetVersion() {
        return targetVersion;
    }

}
