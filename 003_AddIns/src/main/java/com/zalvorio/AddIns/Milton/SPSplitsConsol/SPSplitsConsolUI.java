/*
 * Supplies the client side of the consolidate splits operation. It shows a fixed warning panel,
 * builds run-time parameters from the data model's selected year and version, and reports the
 * result in a message box. It takes no setup input, so the init hooks are empty.
 */
package com.zalvorio.AddIns.Milton.SPSplitsConsol;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.ComponentState;
import com.zalvorio.Client.Modules.Salary.SalaryPlan.OperationComponent.SPOperationUI;
import com.zalvorio.Client.Modules.Salary.SalaryPlan.OperationComponent.SPOperationUIStd;
import com.zalvorio.Client.Modules.Salary.SalaryPlanDataModel;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Label.MultiLineLabel;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperation;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationParameters;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationParametersStd;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationStatus;

import javax.swing.JPanel;

import org.jfree.layout.CenterLayout;

public class SPSplitsConsolUI extends SPOperationUIStd
{

    /**
     * Built on the first request and reused afterward.
     */
    private JPanel panel;

    public SPOperationUI getInstance(Application application, SPOperation operation, SalaryPlanDataModel dataModel, ComponentState componentState)
    {

        // Returns a fresh instance on each call, so each caller gets its own panel.
        return new SPSplitsConsolUI().init(application, operation, dataModel, componentState);
    }

    public JPanel getUIPanel()
    {
        if (panel != null)
        {
            return panel;
        }

        MultiLineLabel label = new MultiLineLabel();
        label.setText(
            "This operation will consolidate ALL splits for this year / version\n" +
            "to service type " + getApplication().getLocalName("Ongoing") + ".\n" +
            " \n" +
            "Once executed, changes are permanent.");

        panel = new JPanel();
        panel.setLayout(new CenterLayout());
        // Fixes the panel at 400 by 200 before the label is added.
        ComponentFactory.createFixedSizeComponent(400, 200, panel);

        panel.add(label);

        return panel;
    }

    /**
     * Always false; it goes with the empty setInitData and setInitState below.
     */
    public boolean isInitData()
    {
        return false;
    }

    public void setInitData(SPOperationParameters rp)
    {
    }

    public void setInitState()
    {
    }

    public SPOperationParameters getRunTimeParams()
    {
        // Year and version are read at run time, so they match whatever the data model has
        // selected when the operation starts. These are the two values the server passes to its
        // procedure.
        return new SPOperationParametersStd(getOperation(), getDataModel().getSelectedYear(), getDataModel().getSelectedVersion());
    }

    @Override
    public void afterExecute(SPOperationStatus status)
    {
        // Only the success flag decides which message appears; no failure details are shown here.
        if (status.isSuccess())
        {
            getApplication().Msg("Consolidated!");
        }
        else
        {
            getApplication().Msg("Consolidation Failed!");
        }
    }
}
