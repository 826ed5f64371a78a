/*
 * Callback the year and period table models run when their data changes.
 */
package com.zalvorio.Client.Modules.ModelAdmin.TasksComponent.CurrentYearPeriod;

public interface YearPeriodListener {
    public void yearPeriodChanged();
}
