/*
 * Client side of the operation, built on CopyYearVersionDataUI. It creates one HuntSPOBalsPanel
 * lazily and sets up its combos on setInitState. It builds HuntSPOBalsParameters from the panel's
 * source selections, with the data model's current year and version as the target, and shows a
 * message after execution.
 */
package com.zalvorio.AddIns.Hunt;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.ComponentState;
import com.zalvorio.Client.Modules.Salary.SalaryPlan.OperationComponent.CopyYearVersionDataUI;
import com.zalvorio.Client.Modules.Salary.SalaryPlan.OperationComponent.SPOperationUI;
import com.zalvorio.Client.Modules.Salary.SalaryPlanDataModel;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperation;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationParameters;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationStatus;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class HuntSPOBalsUI extends CopyYearVersionDataUI {

    private HuntSPOBalsPanel panel;

    /**
     * Returns a fresh instance set up with the given context, not this one.
     */
    public SPOperationUI getInstance(Application application, SPOperation operation, SalaryPlanDataModel dataModel, ComponentState componentState) {
        return new HuntSPOBalsUI().init(application,operation,dataModel,componentState);
    }

    public JPanel getUIPanel() {
        // Before init, an empty placeholder is returned and not cached, so a call after init still
        // creates the real panel.
        if (!isInitialized()) return new JPanel();
        if (panel != null) return panel;
        panel = new HuntSPOBalsPanel(getApplication(),getDataModel(),getComponentState());
        return panel;
    }

    public void setInitState() {
        if (!isInitialized()) return;
        // Requires getUIPanel to have been called already, because panel is only set there.
        panel.setInitPosition();
    }

    public SPOperationParameters getRunTimeParams() {
        // Warns and builds no parameters when a source value is missing.
        if (panel.getSourceVersion() == null || panel.getSourceYear() == null) {
            getApplication().Msg("Cannot get source version or year");
            return null;
        }
        // The target is whatever year and version the data model has selected at run time.
        return new HuntSPOBalsParameters(getOperation(),panel.getSourceYear(),panel.getSourceVersion(),getDataModel().getSelectedYear(),getDataModel().getSelectedVersion());
    }

    public void afterExecute(SPOperationStatus status) {
        JOptionPane.showMessageDialog(getApplication().getFrame(),getApplication().getLocalName("Opening balances populated"));
    }

    /**
     * No initial data is supplied or accepted.
     */
    public boolean isInitData() { return false;}
    public void setInitData(SPOperationParameters data) {}
}
