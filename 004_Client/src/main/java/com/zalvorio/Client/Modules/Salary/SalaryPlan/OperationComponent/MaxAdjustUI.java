/*
 * Connects the Max Adjust operation to the salary-plan operation framework. getInstance makes an
 * initialised copy, and getUIPanel creates the MaxAdjustPanel once and then reuses it.
 * setInitState loads the panel's choices from the data model. getRunTimeParams checks the
 * collected MaxAdjust, asks the user to confirm it, and wraps it in MaxAdjustParameters together
 * with the data model's selected year and version. The hooks for saved parameters and for after
 * execution do nothing.
 */
package com.zalvorio.Client.Modules.Salary.SalaryPlan.OperationComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.ComponentState;
import com.zalvorio.Client.Modules.Salary.Common.DeletionMessagePanel;
import com.zalvorio.Client.Modules.Salary.Common.DeletionRelatedObject;
import com.zalvorio.Client.Modules.Salary.SalaryPlanDataModel;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.MaxAdjust;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.MaxAdjustParameters;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperation;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationParameters;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationStatus;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Max Adjustments operation
 * 
 */
public class MaxAdjustUI extends SPOperationUIStd {
    /**
     * Created lazily by getUIPanel; until then it is null, and setInitState returns early.
     */
    private MaxAdjustPanel panel;

    /**
     * Return instance
     */
    public SPOperationUI getInstance(final Application application, final SPOperation operation, final SalaryPlanDataModel dataModel, final ComponentState componentState) {
        // Each call returns a separate, newly initialised instance, so panels and selections are
        // never shared between operations.
        return new MaxAdjustUI().init(application, operation, dataModel, componentState);
    }

    /**
     * Return UI panel
     */
    public JPanel getUIPanel() {
        // When not initialised, returns a throwaway empty panel without creating or caching the
        // real one.
        if (!isInitialized()) {
            return new JPanel();
        }
        // Reusing the cached panel keeps the user's selections across repeated calls.
        if (panel != null) {
            return panel;
        }
        panel = new MaxAdjustPanel(getApplication(), getDataModel(), getComponentState());
        return panel;
    }

    /**
     * Set up init state for panel
     */
    public void setInitState() {
        if (!isInitialized() || panel == null) {
            return;
        }
        panel.setInitPosition();

    }

    /**
     * Return operation parameters
     */
    public SPOperationParameters getRunTimeParams() {
        // Null means do not run: the UI is not initialised, there is no model, no departments are
        // chosen, or the user declines. The panel is used without a null check, so getUIPanel must
        // already have created it.
        if (!isInitialized()) {
            return null;
        }
        final MaxAdjust maxAdjust = panel.getMaxAdjustModel();
        if (maxAdjust == null) {
            return null;
        }
        // some validations
        if (maxAdjust.getDeptItems().isEmpty()) {
            JOptionPane.showMessageDialog(getApplication().getFrame(), getApplication().getLocalName("No departments selected"));
            return null;
        }

        // confirm
        final List<DeletionRelatedObject> parms = new ArrayList<DeletionRelatedObject>();
        parms.add(new DeletionRelatedObject(getApplication().getLocalName("Source Year"), maxAdjust.getSourceYear()));
        parms.add(new DeletionRelatedObject(getApplication().getLocalName("Source Version"), maxAdjust.getSourceVersion()));
        parms.add(new DeletionRelatedObject(getApplication().getLocalName("Factor"), Double.toString(maxAdjust.getFactor())));
        parms.add(new DeletionRelatedObject(getApplication().getLocalName("Group"), maxAdjust.getGroup()));
        parms.add(new DeletionRelatedObject(getApplication().getLocalName("Hourly / Salary"), getApplication().getLocalName(maxAdjust.getHourOrSalary())));
        parms.add(new DeletionRelatedObject(getApplication().getLocalName("Classification"), getApplication().getLocalName(maxAdjust.getClassification())));
        parms.add(new DeletionRelatedObject(getApplication().getLocalName("Status"), getApplication().getLocalName(maxAdjust.getStatus())));
        final String message = getApplication().getLocalName("Perform adjustment of max.'s with following parameters?");
        final DeletionMessagePanel messagePanel = new DeletionMessagePanel(getApplication(), message, false, true, parms);
        final int ret = JOptionPane.showConfirmDialog(getApplication().getFrame(), messagePanel, getApplication().getLocalName("Model"), JOptionPane.YES_NO_OPTION);
        // Only an explicit Yes proceeds. Closing the dialog gives CLOSED_OPTION, which cancels
        // like No.
        if (ret != JOptionPane.YES_OPTION) {
            return null;
        }
        // The target year and version come from the data model's current selection and are
        // separate from the source year and version stored in maxAdjust.
        return new MaxAdjustParameters(getOperation(), maxAdjust, getDataModel().getSelectedYear(), getDataModel().getSelectedVersion());
    }

    /**
     * Actions taken after execution of operation
     */
    public void afterExecute(final SPOperationStatus status) {
    // nothing

    }

    /**
     * Set up operation UI from saved parameters
     */
    public void setInitData(final SPOperationParameters data) {
    // not used

    }

    /**
     * Used to determine if initData is available
     */
    public boolean isInitData() {
        // Always false, so callers have no saved data to pass to setInitData.
        return false; // not used
    }

}
