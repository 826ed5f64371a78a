/*
 * Bundles what running an operation needs: the operation itself, the plan version and year it
 * targets, and a Monitorable that can be swapped through the setter.
 */
package com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation;

import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanVersion;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanYear;
import com.zalvorio.ClientServer.Interfaces.Monitorable;

import java.io.Serializable;

public interface SPOperationParameters extends Serializable {

    public SPOperation getOperation();

    public SalaryPlanVersion getVersion();

    public SalaryPlanYear getYear();

    public Monitorable getMonitorable();

    public void setMonitorable(Monitorable monitorable);

}
