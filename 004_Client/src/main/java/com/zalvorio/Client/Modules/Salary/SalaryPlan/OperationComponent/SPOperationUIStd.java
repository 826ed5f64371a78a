/*
 * Base for operation panels: it holds the application, operation, data model and component state
 * given to init, and derives from them the operation's localized name, its initial parameters, its
 * sort order and a success or failure message after execution. Until init has run, toString,
 * getInitParams and afterExecute fall back to a placeholder text, null or doing nothing.
 */
package com.zalvorio.Client.Modules.Salary.SalaryPlan.OperationComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.ComponentState;
import com.zalvorio.Client.Modules.Salary.SalaryPlanDataModel;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperation;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationParameters;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationParametersStd;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationStatus;

public abstract class SPOperationUIStd implements SPOperationUI {
  private Application application;
  private SPOperation operation;
  private SalaryPlanDataModel dataModel;
  private ComponentState componentState;
  private boolean initialized = false;

  /**
   * Stores the four collaborators, marks the instance initialized and returns this, so the
   * configured object can be handed straight back to the caller.
   */
  protected SPOperationUIStd init(Application application, SPOperation operation, SalaryPlanDataModel dataModel, ComponentState componentState) {
    this.application = application;
    this.operation = operation;
    this.dataModel = dataModel;
    this.componentState = componentState;
    initialized = true;
    return this;
  }

  public String toString() {
    if( !isInitialized() ) {
      return "<Not initialized>";
    } else {
      return getApplication().getLocalName(operation.getOperationId());
    }
  }
  public SPOperation getOperation() {
    return operation;
  }

  public SPOperationParameters getInitParams() {
    if( !isInitialized() ) {
      return null;
    }
    // Initial parameters pair the operation with the year and version currently selected in the
    // data model, so they reflect the selection at the moment of the call.
    return new SPOperationParametersStd(operation, dataModel.getSelectedYear(), dataModel.getSelectedVersion());
  }

  public int compareTo(Object o) {
    // Anything that is not an SPOperationUI, null included, sorts before this panel; otherwise the
    // order is that of the two wrapped operations.
    if( !(o instanceof SPOperationUI)) {
      return -1;
    }
    return getOperation().compareTo(((SPOperationUI) o).getOperation());
  }
  public boolean equals(Object o) {
    // Two panels are equal exactly when their operations compare as equal.
    return compareTo(o) == 0;
  }

  public Application getApplication() { return application; }
  public SalaryPlanDataModel getDataModel() { return dataModel; }
  public ComponentState getComponentState() { return componentState; }
  public boolean isInitialized() { return initialized; }

  public void afterExecute(SPOperationStatus finalStatus) {
    if( !isInitialized() ) {
      return;
    }
    if( finalStatus.isSuccess() ) {
      getApplication().Msg("Successful");
    } else {
      getApplication().Msg("Failed");
    }
  }

  public void exit() {

  }
}
