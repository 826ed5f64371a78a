/*
 * Client side of Rate Increases, which takes no user input. getInstance creates and initialises a
 * separate UI for each operation and data model. getUIPanel shows only a centred, localised
 * caption, and isInitData returning false means setInitData is left empty. setInitState allows
 * running only when both the year/version access and the version's security level reach 4.
 * getRunTimeParams sends the operation with the data model's selected year and version.
 */
package com.zalvorio.AddIns.GrandPrarie.AddPay;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.ComponentState;
import com.zalvorio.Client.Modules.Salary.SalaryPlan.OperationComponent.SPOperationUI;
import com.zalvorio.Client.Modules.Salary.SalaryPlan.OperationComponent.SPOperationUIStd;
import com.zalvorio.Client.Modules.Salary.SalaryPlanDataModel;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperation;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationParameters;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationParametersStd;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class SPRateIncreasesUI extends SPOperationUIStd {

    /**
     * Each call constructs a new object instead of returning this one, so separate operation
     * panels never share state.
     */
    public SPOperationUI getInstance(Application application, SPOperation operation, SalaryPlanDataModel dm, ComponentState componentState) {
        return new SPRateIncreasesUI().init(application, operation, dm, componentState);
    }

    public JPanel getUIPanel() {
        JPanel panel = new JPanel();
        JLabel label = ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("Recalculate Rate Increases"), 300, 40);
        label.setHorizontalAlignment(SwingConstants.CENTER);
        label.setVerticalAlignment(SwingConstants.CENTER);
        panel.add(label);
        return panel;
    }

    public boolean isInitData() {
        return false;
    }

    public void setInitData(SPOperationParameters spParameters) {

    }

    public void setInitState() {
        // Both levels must be at least 4; for example a year/version access of 5 with
        // getContextSecLevel(2) at 3 disables the operation.
        boolean access = getDataModel().getSelectedYearVersionAccess() >= 4;

        boolean vaccess = getDataModel().getSelectedVersion().getVersion().getSecurityAccess().getContextSecLevel(2) >= 4;

        // The single combined flag decides whether the surrounding component treats the operation
        // as runnable.
        getComponentState().rowObjectChanged(access && vaccess);
    }

    /**
     * No other run-time values are gathered; the server works from the operation, year and version
     * alone.
     */
    public SPOperationParameters getRunTimeParams() {
        SPOperationParametersStd parameters = new SPOperationParametersStd(getOperation(), getDataModel().getSelectedYear(), getDataModel().getSelectedVersion());
        return parameters;
    }

}
