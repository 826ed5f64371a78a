/*
 * Contract for a salary plan operation: its operation id, the names of its UI and server classes,
 * the access level it needs, and two follow-up flags.
 */
package com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation;

import java.io.Serializable;

public interface SPOperation extends Serializable, Comparable {

    public String getSPOperationUIClass();

    public String getSPOperationServerClass();

    public String getOperationId();

    public int getAccessLevel();
    
    public boolean reloadEmployeePositionSteps();

    public boolean resetReportList();

}
