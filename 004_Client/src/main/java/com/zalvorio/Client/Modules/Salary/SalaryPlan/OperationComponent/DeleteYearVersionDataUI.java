/*
 * Lets the user choose to delete only the position-step data, or the model as well, for the data
 * model's selected year and version, and turns that choice into operation parameters. getUIPanel
 * builds the radio-button panel once and caches it. getRunTimeParams reads the chosen button and
 * asks for confirmation, and it returns null instead of parameters if the user does not answer
 * Yes. After execution the data model is reloaded for the same year and version before the
 * standard post-execution handling runs.
 */
package com.zalvorio.Client.Modules.Salary.SalaryPlan.OperationComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.ComponentState;
import com.zalvorio.Client.Modules.Salary.Common.DeletionMessagePanel;
import com.zalvorio.Client.Modules.Salary.SalaryPlanDataModel;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.DeleteYearVersionDataParameters;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperation;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationParameters;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationStatus;

import java.awt.BorderLayout;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class DeleteYearVersionDataUI extends SPOperationUIStd {

    /**
     * Built by the first getUIPanel call and returned unchanged by later calls; null until then.
     */
    private JPanel panel;
    /**
     * getRunTimeParams reads this button, so getUIPanel must have run before parameters are
     * requested.
     */
    private JRadioButton dataOnly;
    private JRadioButton dataAndModel;


    /**
     * Builds a new instance on each call rather than reusing this one, so each operation gets its
     * own panel and buttons; the result is whatever init returns.
     */
    public SPOperationUI getInstance(Application application, SPOperation operation, SalaryPlanDataModel dataModel, ComponentState componentState) {
        return new DeleteYearVersionDataUI().init(application, operation, dataModel, componentState);
    }

    public JPanel getUIPanel() {
        if (panel != null)
            return panel;
        panel = new JPanel(new BorderLayout(10, 10));
        Box box = new Box(BoxLayout.Y_AXIS);

        dataOnly = new JRadioButton(getApplication().getLocalName("Delete position-step data only"));
        box.add(ComponentFactory.createFixedSizeComponent(300, 20, dataOnly));
        box.add(ComponentFactory.createRA(10, 10));

        dataAndModel = new JRadioButton(getApplication().getLocalName("Delete model and position-step data"));
        box.add(ComponentFactory.createFixedSizeComponent(300, 20, dataAndModel));
        box.add(ComponentFactory.createRA(10, 10));


        box.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Delete from version / year")));
        panel.add(box, BorderLayout.CENTER);
        panel.add(ComponentFactory.createRA(20, 20), BorderLayout.SOUTH);
        panel.add(ComponentFactory.createRA(3, 20), BorderLayout.WEST);
        panel.add(ComponentFactory.createRA(10, 10), BorderLayout.NORTH);

        // Grouping makes the two choices exclusive, and preselecting dataOnly means exactly one is
        // selected, so delete type 1 is produced only when dataAndModel is chosen.
        ButtonGroup grp = new ButtonGroup();
        grp.add(dataOnly);
        grp.add(dataAndModel);
        dataOnly.setSelected(true);

        return panel;
    }

    /**
     * Returns false, so this operation takes no initial parameters, and setInitData below ignores
     * its argument.
     */
    public boolean isInitData() {
        return false;
    }

    public void setInitData(SPOperationParameters data) {
    }

    public void setInitState() {
        // Reports a row-object change to the component state as soon as the operation is set up,
        // with no initialization check, unlike the import and export operations.
        getComponentState().rowObjectChanged(true);
    }

    public SPOperationParameters getRunTimeParams() {
        DeleteYearVersionDataParameters params = new DeleteYearVersionDataParameters(getOperation(), getDataModel().getSelectedYear(), getDataModel().getSelectedVersion());
        // 0 = position-step data only, 1 = model and position-step data
        if (dataOnly.isSelected())
            params.setDeleteType(0);
        else
            params.setDeleteType(1);

        // This default text fits delete type 0; it is replaced below for type 1, so the warning
        // matches the chosen scope.
        String message = getApplication().getLocalName("This will clear ALL Position-Step data in current Version / Year.\n\nContinue?");
        if(params.getDeleteType() == 1)
            message = getApplication().getLocalName("This will clear the Model and ALL Position-Step data in current Version / Year.\n\nContinue?");

        DeletionMessagePanel messagePanel = new DeletionMessagePanel(getApplication(), message, true, false, null);
        // Any answer other than Yes, including closing the dialog, makes the method return null
        // instead of parameters.
        int ret = JOptionPane.showConfirmDialog(getApplication().getFrame(), messagePanel, getApplication().getLocalName("Warning"), JOptionPane.YES_NO_OPTION);
        if (ret != JOptionPane.YES_OPTION)
            return null;

        return params;
    }

    public void afterExecute(SPOperationStatus status) {
        // Reloads with the same year, version and element mapping the model already holds, so the
        // view reflects the deletion before the base class handles the status.
        getDataModel().loadModel(getDataModel().getSelectedYear(), getDataModel().getSelectedVersion(), getDataModel().getElementMapping());
        super.afterExecute(status);
    }
}
