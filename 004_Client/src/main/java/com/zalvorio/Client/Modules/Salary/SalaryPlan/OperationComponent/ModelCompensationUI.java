/*
 * Connects the model-compensation operation to the salary plan operation framework. It creates one
 * ModelCompensationPanel lazily and refreshes it on setInitState. On run it checks that
 * departments were chosen, asks the user to confirm the settings and builds
 * ModelCompensationParameters. getUIPanel must have created the panel before setInitState or
 * getRunTimeParams is called, since both use panel after checking only isInitialized.
 */
package com.zalvorio.Client.Modules.Salary.SalaryPlan.OperationComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.ComponentState;
import com.zalvorio.Client.Modules.Salary.Common.DeletionMessagePanel;
import com.zalvorio.Client.Modules.Salary.Common.DeletionRelatedObject;
import com.zalvorio.Client.Modules.Salary.SalaryPlanDataModel;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.CompModel;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.ModelCompensationParameters;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperation;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationParameters;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationStatus;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 *  Operation UI: Permits the model compensation settings.
 */
public class ModelCompensationUI extends SPOperationUIStd {

    /** Panel */
    private ModelCompensationPanel panel;

    public ModelCompensationUI() {}

    /**
     * Builds a fresh instance for each operation, so panel state is never shared between
     * operations.
     */
    public SPOperationUI getInstance(Application application, SPOperation operation, SalaryPlanDataModel dataModel, ComponentState componentState) {
        return new ModelCompensationUI().init(application, operation, dataModel, componentState);
    }

    public JPanel getUIPanel() {
        // An empty placeholder panel is returned without being kept, so a later call after
        // initialization still builds the real panel.
        if (!isInitialized()) return new JPanel();
        // The cached panel is reused, so the user's entries survive repeated calls.
        if (panel != null) return panel;

        panel = new ModelCompensationPanel(getApplication(), getDataModel(), getComponentState());
        
        return panel;
    }

    /**
     * Takes no starting data; isInitData always reports false.
     */
    public void setInitData(SPOperationParameters data) {}
    
    public boolean isInitData() { return false; }
    
    public void setInitState() {
        if (!isInitialized()) return;
        // Refreshes the panel lists from the data model and pushes the current filter values into
        // the CompModel.
        panel.setInitPosition();
    }

    public void afterExecute(SPOperationStatus status) {}

    /**
     * Returns null in three cases: not initialized or no model, no department selected (after a
     * message), or the user not answering Yes. Otherwise it returns parameters built around the
     * panel's live CompModel.
     */
    public SPOperationParameters getRunTimeParams() {
        if (!isInitialized()) {
            return null;
        }
        CompModel compModel = panel.getCompModel();
        if (compModel == null) {
            return null;
        }
        if (compModel.getDeptItems().isEmpty()) {
            JOptionPane.showMessageDialog(getApplication().getFrame(), 
                                          getApplication().getLocalName("No departments selected"));
            return null;
        }
        
        // confirm parameters
        List<DeletionRelatedObject> parms = new ArrayList<DeletionRelatedObject>();
        parms.add(new DeletionRelatedObject(getApplication().getLocalName("Base Comp. Type"), compModel.getBaseCompType()));
        parms.add(new DeletionRelatedObject(getApplication().getLocalName("Target Comp. Type"), compModel.getTargetCompType()));
        // The factor is shown in Double.toString form, so 100 appears as "100.0".
        parms.add(new DeletionRelatedObject(getApplication().getLocalName("Factor"), Double.toString(compModel.getFactor())));
        parms.add(new DeletionRelatedObject(getApplication().getLocalName("Group"), compModel.getGroup()));
        // The stored filter keys, for example the "<All>" key, are run through getLocalName so the
        // dialog shows local text.
        parms.add(new DeletionRelatedObject(getApplication().getLocalName("Hourly / Salary"), getApplication().getLocalName(compModel.getHourOrSalary())));
        parms.add(new DeletionRelatedObject(getApplication().getLocalName("Classification"), getApplication().getLocalName(compModel.getClassification())));
        parms.add(new DeletionRelatedObject(getApplication().getLocalName("Status"), getApplication().getLocalName(compModel.getStatus())));
        String message = getApplication().getLocalName("Perform calculation with following parameters?");
        DeletionMessagePanel messagePanel = new DeletionMessagePanel(getApplication(), message, false, true, parms);
        int ret = JOptionPane.showConfirmDialog(getApplication().getFrame(), 
                                                messagePanel, 
                                                getApplication().getLocalName("Model"), 
                                                JOptionPane.YES_NO_OPTION);
        // Any answer other than Yes, including closing the dialog, cancels the run.
        if (ret != JOptionPane.YES_OPTION) {
            return null;
        }

        // The run is tied to the year and version selected in the data model at the time of this
        // call.
        return new ModelCompensationParameters(getOperation(), compModel, getDataModel().getSelectedYear(), getDataModel().getSelectedVersion());
    }

}
