/*
 * Holds the inputs for running one salary plan operation. The operation, year and version are
 * fixed at construction. The Monitorable is only attached later through setMonitorable, so it is
 * null until then.
 */
package com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation;

import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanVersion;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanYear;
import com.zalvorio.ClientServer.Interfaces.Monitorable;

public class SPOperationParametersStd implements SPOperationParameters {
    /**
     * A fixed serialization id, so serialized instances stay readable as long as the field layout
     * matches.
     */
    private static final long serialVersionUID = 50000;
    private SPOperation operation;
    private SalaryPlanYear year;
    private SalaryPlanVersion version;
    private Monitorable monitorable;

    public SPOperationParametersStd(SPOperation operation, SalaryPlanYear year, SalaryPlanVersion version) {
        this.operation = operation;
        this.year = year;
        this.version = version;
    }

    public SPOperation getOperation() {
        return operation;
    }

    public SalaryPlanVersion getVersion() {
        return version;
    }

    public SalaryPlanYear getYear() {
        return year;
    }

    public Monitorable getMonitorable() {
        return monitorable;
    }

    /**
     * Callers attach progress tracking here after building the object, because the constructor
     * does not take it.
     */
    public void setMonitorable(Monitorable monitorable) {
        this.monitorable = monitorable;
    }
}
