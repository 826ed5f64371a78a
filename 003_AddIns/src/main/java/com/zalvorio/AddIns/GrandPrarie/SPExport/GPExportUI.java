/*
 * Client side of the export operation, built on ExportUI. Once initialised, it enables the
 * operation only when the user's access to the selected year and version is at least 4 and the
 * selected version's security level for context 2 is also at least 4.
 */
package com.zalvorio.AddIns.GrandPrarie.SPExport;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.ComponentState;
import com.zalvorio.Client.Modules.Salary.SalaryPlan.OperationComponent.ExportUI;
import com.zalvorio.Client.Modules.Salary.SalaryPlan.OperationComponent.SPOperationUI;
import com.zalvorio.Client.Modules.Salary.SalaryPlanDataModel;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperation;

/**
 * Export UI that is only enabled when the selected year/version access and
 * the version's class security level are sufficient.
 */
public class GPExportUI extends ExportUI
{
    public GPExportUI()
    {
    }

    public SPOperationUI getInstance(Application application, SPOperation operation, SalaryPlanDataModel dataModel, ComponentState componentState)
    {
        // Each call builds and initialises a fresh instance instead of reusing this one.
        return new GPExportUI().init(application, operation, dataModel, componentState);
    }

    @Override
    public void setInitState()
    {
        super.setInitState();
        // Before initialisation, the component state stays as the base class left it.
        if (!isInitialized()) {
            return;
        }

        boolean access = getDataModel().getSelectedYearVersionAccess() >= 4;
        boolean vaccess = getDataModel().getSelectedVersion().getVersion().getSecurityAccess().getContextSecLevel(2) >= 4;
        getComponentState().rowObjectChanged(access && vaccess);
    }
}
