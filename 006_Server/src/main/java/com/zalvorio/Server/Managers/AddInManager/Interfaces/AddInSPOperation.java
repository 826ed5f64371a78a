/*
 * Marks SPOperation implementations as add-ins without adding any members.
 */
package com.zalvorio.Server.Managers.AddInManager.Interfaces;

import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperation;

public interface AddInSPOperation extends SPOperation {}
