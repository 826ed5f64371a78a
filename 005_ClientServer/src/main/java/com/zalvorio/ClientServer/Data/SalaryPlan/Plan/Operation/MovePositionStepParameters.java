/*
 * Carries either a single step move or a list of position steps alongside the standard operation
 * parameters, with one constructor for each form. Whichever form is not supplied is filled with an
 * empty default, so both getters return non-null objects as long as the supplied argument is
 * non-null.
 */
package com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation;

import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.PositionStep;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanVersion;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanYear;

import java.util.ArrayList;
import java.util.List;

public class MovePositionStepParameters extends SPOperationParametersStd {
    private MovePositionStep movePositionStep;
    private List<PositionStep> positionSteps;
    
    /**
     * Single-move form: the list slot starts as an empty ArrayList.
     */
    public MovePositionStepParameters(SPOperation operation, MovePositionStep movePositionStep, SalaryPlanYear year, SalaryPlanVersion version) {
        super(operation, year, version);
        this.movePositionStep =  movePositionStep;
        this.positionSteps =  new ArrayList<PositionStep>();
    }

    /**
     * List form: the list reference is kept as given, and a fresh MovePositionStep with every
     * field unset fills the other slot.
     */
    public MovePositionStepParameters(SPOperation operation, List<PositionStep> positionSteps, SalaryPlanYear year, SalaryPlanVersion version) {
        super(operation, year, version);
        this.positionSteps = positionSteps;
        this.movePositionStep =  new MovePositionStep();
    }
    
    public MovePositionStep getMovePositionStep() {
        return movePositionStep;
    }

    public List<PositionStep> getPositionSteps() {
        return positionSteps;
    }
}
