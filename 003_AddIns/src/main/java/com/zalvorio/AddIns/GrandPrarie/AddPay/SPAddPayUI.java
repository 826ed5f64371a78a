/*
 * Client side of Add Pay, with no inputs. getInstance builds a fresh, initialised UI for the given
 * operation and data model, and getUIPanel shows a single centred, localised caption. Because no
 * setup data is collected, isInitData reports false and setInitData ignores its argument.
 * setInitState enables running only when two access levels both reach 4, and getRunTimeParams
 * sends just the operation with the data model's selected year and version.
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

public class SPAddPayUI extends SPOperationUIStd {

    public SPOperationUI getInstance(Application application, SPOperation operation, SalaryPlanDataModel dm, ComponentState componentState) {
        // A new object is built on each call, so each caller gets its own initialised UI; whatever
        // init returns is passed back.
        return new SPAddPayUI().init(application, operation, dm, componentState);
    }

    public JPanel getUIPanel() {
        JPanel panel = new JPanel();
        JLabel label = ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("Recalculate Add Pay"), 300, 40);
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
        // Both checks must pass: the selected year/version access and the version's
        // getContextSecLevel(2) must each be 4 or more, so levels 4 and 3 leave the operation
        // disabled.
        boolean access = getDataModel().getSelectedYearVersionAccess() >= 4;

        boolean vaccess = getDataModel().getSelectedVersion().getVersion().getSecurityAccess().getContextSecLevel(2) >= 4;

        // The combined flag is the only input to the component state, so either level below 4
        // keeps running disabled.
        getComponentState().rowObjectChanged(access && vaccess);
    }

    /**
     * Only the operation, the year and the version travel to the server; there are no employee or
     * amount fields.
     */
    public SPOperationParameters getRunTimeParams() {
        SPOperationParametersStd parameters = new SPOperationParametersStd(getOperation(), getDataModel().getSelectedYear(), getDataModel().getSelectedVersion());
        return parameters;
    }

}
