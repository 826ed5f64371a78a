/*
 * Builds the client form for the step progression operation and turns the user's choice into a
 * request. The form holds two mutually exclusive radio buttons, and the index of the chosen button
 * becomes the operation type. Choosing delete asks for confirmation first. Non-administrators get
 * a request limited to the departments they can reach, while system administrators get one
 * covering all. After the server finishes, the data model is reloaded so the changed steps show.
 */
package com.zalvorio.AddIns.GrandPrarie.StepProgression;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.ComponentState;
import com.zalvorio.Client.Modules.Salary.Common.DeletionMessagePanel;
import com.zalvorio.Client.Modules.Salary.SalaryPlan.OperationComponent.SPOperationUI;
import com.zalvorio.Client.Modules.Salary.SalaryPlan.OperationComponent.SPOperationUIStd;
import com.zalvorio.Client.Modules.Salary.SalaryPlanDataModel;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperation;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationParameters;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationStatus;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class StepProgressionUI extends SPOperationUIStd {

  // private data members
  private JPanel panel = null;

  /**
   * These buttons are created by getUIPanel and read by getRunTimeParams, so the panel must be
   * built first.
   */
  private JRadioButton[] options = null;

  // ====== Public methods to implement SPOperationUI interface ======
  public SPOperationUI getInstance(Application application, SPOperation operation, SalaryPlanDataModel dataModel,
      ComponentState componentState) {
    // Each call returns a fresh, initialised instance, so panel state is not shared between uses.
    return new StepProgressionUI().init(application, operation, dataModel, componentState);
  }

  public JPanel getUIPanel() {
    // check
    if (panel != null)
      return panel;

    // create panel
    panel = new JPanel(new BorderLayout(10, 10));
    Box box = new Box(BoxLayout.Y_AXIS);
    box.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Step progression")));
    // creating list of options
    List<String> strings = new ArrayList<String>();
    // The order matters: index 0 maps to GENERATE_STEPS and index 1 to DELETE_STEPS.
    strings.add(getApplication().getLocalName("Generate steps"));
    strings.add(getApplication().getLocalName("Delete all except first step"));
    options = new JRadioButton[strings.size()];
    // The button group makes the options mutually exclusive, and the first one is preselected so a
    // choice exists from the start.
    ButtonGroup grp = new ButtonGroup();
    for (int i = 0; i <= strings.size() - 1; i++) {
      options[i] = new JRadioButton(strings.get(i));
      box.add(ComponentFactory.createFixedSizeComponent(500, 20, options[i]));
      box.add(ComponentFactory.createRA(10, 10));
      grp.add(options[i]);
    }
    if (options.length > 0)
      options[0].setSelected(true);

    panel.add(box, BorderLayout.CENTER);
    panel.add(ComponentFactory.createRA(20, 20), BorderLayout.SOUTH);
    panel.add(ComponentFactory.createRA(3, 20), BorderLayout.WEST);
    panel.add(ComponentFactory.createRA(10, 10), BorderLayout.NORTH);

    return panel;
  }

  public boolean isInitData() {
    // This operation takes no initial data, so setInitData below does nothing.
    return false;
  }

  public void setInitData(SPOperationParameters data) {
    // we don't use it for this operation
  }

  public void setInitState() {
    // The operation is enabled only when both the selected year-version access and the version's
    // context level 2 security are at least 4. For example, access 4 with level 3 disables it.
    boolean access = getDataModel().getSelectedYearVersionAccess() >= 4;
    boolean vaccess = getDataModel().getSelectedVersion().getVersion().getSecurityAccess()
        .getContextSecLevel(2) >= 4;
    getComponentState().rowObjectChanged(access && vaccess);
  }

  public SPOperationParameters getRunTimeParams() {
    // find selected option
    int i = 0;
    // This finds the first selected button, and its index becomes the operation type.
    while (i < options.length) {
      if (options[i].isSelected())
        break;
      i++;
    }
    if (i > options.length)
      i = 0;

    // ask for confirmation before deleting steps
    if (i == StepProgressionParameters.DELETE_STEPS) {
      String message = getApplication().getLocalName(
          "This will delete all except first step for ALL employee / positions.\n" + "\n" + "These will need to be re-generated.\n" + "Continue?");

      // show delete message
      DeletionMessagePanel messagePanel = new DeletionMessagePanel(getApplication(), message, true, false, null);
      int ret = JOptionPane.showConfirmDialog(getApplication().getFrame(), messagePanel,
          getApplication().getLocalName("Warning"), JOptionPane.YES_NO_OPTION);
      // Returning null when the user answers No or closes the dialog cancels the run.
      if (ret == JOptionPane.NO_OPTION || ret == JOptionPane.CLOSED_OPTION) { // user decided not to continue
        return null; // do nothing
      }
    }

    // return parameters
    StepProgressionParameters params = new StepProgressionParameters(getOperation(), getDataModel().getSelectedYear(),
        getDataModel().getSelectedVersion(), i);
    // Non-administrators are limited to the departments returned for access level 4. The all flag
    // is cleared so the server registers those departments. Administrators run against everything.
    if (!getDataModel().isSessionUserASystemAdmin()) {
      params.getDepartments().addAll(getDataModel().getRangedDepartmentsWithAccess(false, 4));
      params.setAll(false);
    } else
      params.setAll(true);
    return params;
  }

  @Override
  public void afterExecute(SPOperationStatus status) {
    // Reloads with the current year, version and element mapping so the view reflects generated or
    // deleted steps before the base class handles the status.
    getDataModel().loadModel(getDataModel().getSelectedYear(), getDataModel().getSelectedVersion(), getDataModel().getElementMapping());
    super.afterExecute(status);
  }

}
