/*
 * Builds a minimal salary-plan operation UI on SPOperationUIStd. It shows a fixed "TEST UI" label,
 * takes no initial data, and supplies run-time parameters made from the operation plus the data
 * model's selected year and version. getInstance creates a fresh instance per operation through
 * init, so each instance builds and caches its own panel.
 */
package com.zalvorio.AddIns.Test.Client;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.ComponentState;
import com.zalvorio.Client.Modules.Salary.SalaryPlan.OperationComponent.SPOperationUI;
import com.zalvorio.Client.Modules.Salary.SalaryPlan.OperationComponent.SPOperationUIStd;
import com.zalvorio.Client.Modules.Salary.SalaryPlanDataModel;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperation;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationParameters;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationParametersStd;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationStatus;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class TestSPOperationUI extends SPOperationUIStd{

    private JPanel panel;

    /** Creates a new instance of TestSPOperationUI */
    public TestSPOperationUI() {
    }

    public SPOperationUI getInstance(Application application, SPOperation op, SalaryPlanDataModel dataModel, ComponentState state){
        // Returns a new object rather than this one, so state such as the cached panel is never
        // shared between operations.
        return new TestSPOperationUI().init(application, op, dataModel, state);
    }

    public JPanel getUIPanel(){

        // build the panel only once
        if (panel!=null){
            // Later calls return the same panel instance, so the label is added only once.
            return panel;
        }

        JLabel label = ComponentFactory.createFixedSizeLabel("TEST UI",400,200);
        label.setHorizontalAlignment(JLabel.CENTER);
        this.panel = new JPanel();

        this.panel.add(label);

        return this.panel;

    }

    public boolean isInitData(){

        return false;

    }

    public void setInitData(SPOperationParameters initData){

    }

    public void setInitState(){



    }

    public SPOperationParameters getRunTimeParams(){

        // The year and version are read at call time, so a change in the data model after the UI
        // opened is reflected.
        return new SPOperationParametersStd(getOperation(), getDataModel().getSelectedYear(), getDataModel().getSelectedVersion());

    }



    @Override
    public void afterExecute(SPOperationStatus status){

    }

}
