/*
 * Carries the chosen police action from SPPoliceUI to SPPoliceServer, along with the salary plan
 * year and version held by the base parameters.
 */
package com.zalvorio.AddIns.ROW.SalaryPlanPolice;

import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperation;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationParametersStd;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanVersion;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanYear;

public class SPPoliceParameters extends SPOperationParametersStd {
    /**
     * These values equal the index of each radio button in SPPoliceUI, which passes the selected
     * index straight through as the operation type; SPPoliceServer switches on them.
     */
    public static final int DELETE_EMP_POS = 0;
    public static final int MOVE_STEPS_GRADES = 1;
    public static final int MOVE_CONST_IN_TRAIN = 2;
    public static final int MOVE_CIVILIAN_STEPS = 3;
    public static final int UPDATE_SERVICE_PAY = 4;
    
    private int operationType = DELETE_EMP_POS;
    
    public SPPoliceParameters(SPOperation spOperation, SalaryPlanYear slpYear, SalaryPlanVersion slpVersion, int operationType) {
        super(spOperation, slpYear, slpVersion);
        this.operationType = operationType;
    } 
    
    public int getOperationType() {
        return operationType;
    }
  
}
