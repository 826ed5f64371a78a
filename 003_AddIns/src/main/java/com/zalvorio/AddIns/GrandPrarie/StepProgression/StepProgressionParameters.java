/*
 * Carries a step progression request from the client form to the server. It holds which operation
 * to run and the department scope. When the all flag is false, the server registers the listed
 * departments before it runs the procedure. When the flag is true, the list is ignored.
 */
package com.zalvorio.AddIns.GrandPrarie.StepProgression;

import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperation;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationParametersStd;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanElementItem;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanVersion;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanYear;

import java.util.ArrayList;
import java.util.List;

public class StepProgressionParameters extends SPOperationParametersStd {
  // constants
  public static final int GENERATE_STEPS = 0;

  public static final int DELETE_STEPS = 1;

  // private data members
  private int operationType = GENERATE_STEPS;

  /**
   * This starts as an empty, mutable list; the UI fills it through getDepartments rather than
   * replacing it with the setter.
   */
  private List<SalaryPlanElementItem> departments = new ArrayList<SalaryPlanElementItem>();

  private boolean all = true;

  public StepProgressionParameters(SPOperation operation, SalaryPlanYear year, SalaryPlanVersion version, int operationType) {
    super(operation, year, version);
    this.operationType = operationType;
  }

  public int getOperationType() {
    return operationType;
  }

  public List<SalaryPlanElementItem> getDepartments() {
    return departments;
  }

  public void setDepartments(List<SalaryPlanElementItem> departments) {
    this.departments = departments;
  }

  public boolean isAll() {
    return all;
  }

  public void setAll(boolean all) {
    this.all = all;
  }
}
