package com.zalvorio.Client.Modules.Salary.SalaryPlan.OperationComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.ComponentState;
import com.zalvorio.Client.Modules.Salary.SalaryPlanDataModel;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperation;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationParameters;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationStatus;

import javax.swing.JPanel;

/**
  Interface used for display and control on the Operation panel.<BR>
  An instance is created for an operation with the application, data model and component state,
  provides its UI panel, and supplies the initial and run time parameters of the operation.
  */
public interface SPOperationUI extends Comparable {
  /**
   * Implementations return an instance bound to this operation and context. Other methods can rely
   * on that context only after this call.
   */
  SPOperationUI getInstance(Application application, SPOperation operation, SalaryPlanDataModel dataModel, ComponentState componentState);
  JPanel getUIPanel();
  boolean isInitData();
  /**
   * The starting parameters for the operation. They are read separately from the run time
   * parameters gathered just before execution.
   */
  SPOperationParameters getInitParams();
  void setInitData(SPOperationParameters parameters);
  void setInitState();
  SPOperationParameters getRunTimeParams();
  /**
   * Called once execution finishes, with its final status, so the panel can report the result.
   */
  void afterExecute(SPOperationStatus finalStatus);
  public String toString();
  SPOperation getOperation();
  void exit();
}
