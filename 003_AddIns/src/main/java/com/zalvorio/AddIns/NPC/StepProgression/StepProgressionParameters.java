/*
 * Carries a step progression run's settings from the client dialog to the server: the chosen
 * operation type, plus a department list that the server only uses when the all flag is false.
 */
package com.zalvorio.AddIns.NPC.StepProgression;

import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperation;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationParametersStd;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanElementItem;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanVersion;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanYear;

import java.util.ArrayList;
import java.util.List;

public class StepProgressionParameters extends SPOperationParametersStd {
    /**
     * Operation type codes; the server runs one stored procedure for 0, another for 1, and reports
     * failure for any other value.
     */
    public static final int GENERATE_STEPS = 0;
    public static final int DELETE_STEPS = 1;
    private int operationType;
    private List<SalaryPlanElementItem> departments;
    private boolean all;

    public StepProgressionParameters(SPOperation operation, SalaryPlanYear year, SalaryPlanVersion version, int operationType) {
        super(operation, year, version);
        this.operationType = 0;


        this.departments = new ArrayList();


        // Defaults to every department, so an empty department list has no effect until all is
        // cleared.
        this.all = true;
        this.operationType = operationType;
    }

    public int getOperationType() {
        return this.operationType;
    }

    public List<SalaryPlanElementItem> getDepartments() {
        return this.departments;
    }

    public void setDepartments(List<SalaryPlanElementItem> departments) {
        this.departments = departments;
    }

    public boolean isAll() {
        return this.all;
    }

    public void setAll(boolean all) {
        this.all = all;
    }
}
