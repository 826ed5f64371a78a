/*
 * Builds the export operation's panel and its parameters for the data model's selected year and
 * version, taking the summary flag from ExportPanel. getUIPanel returns a throwaway empty panel
 * until the instance is initialized, and after that it creates and caches one ExportPanel. After
 * the export runs, each application instance whose current module is an operating or capital
 * module has that module's planning data model saved, and then its listeners are notified of the
 * status.
 */
package com.zalvorio.Client.Modules.Salary.SalaryPlan.OperationComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.ComponentState;
import com.zalvorio.Client.Managers.ModuleManager;
import com.zalvorio.Client.Modules.Capital.CapitalPlanModule;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.Modules.Operating.OperatingDataModel;
import com.zalvorio.Client.Modules.Operating.OperatingModule;
import com.zalvorio.Client.Modules.Salary.SalaryPlanDataModel;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.ExportParameters;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperation;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationParameters;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationStatus;

import javax.swing.JPanel;

public class ExportUI extends SPOperationUIStd {

    private ExportPanel panel;

    public SPOperationUI getInstance(Application application, SPOperation operation, SalaryPlanDataModel dataModel, ComponentState componentState) {
        return new ExportUI().init(application, operation, dataModel, componentState);
    }

    public JPanel getUIPanel() {
        // This empty panel is not stored, so a call made after init still creates the real
        // ExportPanel.
        if (!isInitialized())
            return new JPanel();
        if (panel != null)
            return panel;
        panel = new ExportPanel(getApplication());
        return panel;
    }

    public boolean isInitData() {
        return false;
    }

    public void setInitData(SPOperationParameters data) {
    }

    public void setInitState() {
        // Signals the change only once the real panel exists, so a call made before getUIPanel
        // does nothing.
        if (isInitialized() && panel != null) {
            getComponentState().rowObjectChanged(true);
        }
    }

    public SPOperationParameters getRunTimeParams() {
        // Relies on getUIPanel having already created the panel after initialization.
        return new ExportParameters(getOperation(), getDataModel().getSelectedYear(), getDataModel().getSelectedVersion(), panel.isSummary());
    }

    public void afterExecute(SPOperationStatus status) {
        // Save and notify the planning data model of every open operating / capital module
        for (Application application : Application.getInstances().values()) {
            ModuleManager manager = application.getModuleManager();
            if (manager == null)
                continue;
            Module currentModule = manager.getCurrentModule();
            if (currentModule == null)
                continue;

            OperatingDataModel dm = null;
            // A capital module reaches its OperatingDataModel through its capital plan data model;
            // modules of any other type are skipped.
            if (currentModule instanceof OperatingModule) {
                dm = ((OperatingModule) currentModule).getOperatingDataModel();
            } else if (currentModule instanceof CapitalPlanModule) {
                dm = ((CapitalPlanModule) currentModule).getCapitalPlanDataModel().getPlanningDataModel();
            } else
                continue;

            dm.save();
            dm.processDataModelListeners(status, 99, "processcomplete");

        }
    }
}
