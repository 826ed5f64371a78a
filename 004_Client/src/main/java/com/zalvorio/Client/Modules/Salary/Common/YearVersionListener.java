/*
 * YearVersionPanel calls yearVersionChanged with the selected year and version after a successful
 * change or reload.
 */
package com.zalvorio.Client.Modules.Salary.Common;

import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanVersion;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanYear;

public interface YearVersionListener {

  public abstract void yearVersionChanged(SalaryPlanYear year, SalaryPlanVersion version);

}
