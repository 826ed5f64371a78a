/*
 * Shared base for the year and period table models. It keeps a Vector of YearPeriodListener
 * objects, and subclasses call notifyYearPeriodChanged after changing data so that each listener's
 * yearPeriodChanged runs, in the order added. Adding a listener twice makes it run twice, and each
 * remove drops one registration.
 */
package com.zalvorio.Client.Modules.ModelAdmin.TasksComponent.CurrentYearPeriod;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;

import java.util.Vector;

public abstract class YearPeriodTableModel extends BaseTableModel {
    private Vector<YearPeriodListener> yearPeriodListeners = new Vector<YearPeriodListener>();

    public YearPeriodTableModel(Application application) {
        super(application);
    }

    public void addYearPeriodListener(YearPeriodListener listener) {
        yearPeriodListeners.add(listener);
    }

    public void removeYearPeriodListener(YearPeriodListener listener) {
        yearPeriodListeners.remove(listener);
    }

    protected void notifyYearPeriodChanged() {
        for (YearPeriodListener listener : yearPeriodListeners)
            listener.yearPeriodChanged();
    }
}
