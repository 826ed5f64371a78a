/*
 * Marks SPReport implementations as add-ins without adding any members of its own.
 */
package com.zalvorio.Server.Managers.AddInManager.Interfaces;

import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.SPReport;

public interface AddInSPReport extends SPReport {}
