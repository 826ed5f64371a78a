/*
 * Builds the client side of step progression: a titled radio-button panel offering generate or
 * delete, enabled only for users with enough access. On run, the selected button's index becomes
 * the operation type in a StepProgressionParameters object, deletion first needs confirmation, and
 * after the server finishes the data model is reloaded.
 */
package com.zalvorio.AddIns.NPC.StepProgression;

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
import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class StepProgressionUI extends SPOperationUIStd
{
  private JPanel panel;
  private JRadioButton[] options;

  /**
   * Each call returns a new initialised instance, so state such as the cached panel is not shared
   * between callers.
   */
  public SPOperationUI getInstance(Application application, SPOperation operation, SalaryPlanDataModel dataModel, ComponentState componentState)
  {
    return new StepProgressionUI().init(application, operation, dataModel, componentState);
  }

  /**
   * Built once and cached; later calls return the same components, so the radio selection is kept.
   */
  public JPanel getUIPanel() {
    if (this.panel != null) {
      return this.panel;
    }
    this.panel = new JPanel(new BorderLayout(10, 10));

    Box box = new Box(1);
    box.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Step progression")));

    List strings = new ArrayList();
    strings.add(getApplication().getLocalName("Generate steps"));
    strings.add(getApplication().getLocalName("Delete all except first step"));

    // Button order matters: index 0 is generate and index 1 is delete, matching the operation type
    // codes read back in getRunTimeParams.
    this.options = new JRadioButton[strings.size()];
    ButtonGroup grp = new ButtonGroup();
    for (int i = 0; i <= strings.size() - 1; i++) {
      this.options[i] = new JRadioButton((String)strings.get(i));
      box.add(ComponentFactory.createFixedSizeComponent(500, 20, this.options[i]));
      box.add(ComponentFactory.createRA(10, 10));

      grp.add(this.options[i]);
    }

    // Preselecting the first button means a run without any choice generates steps.
    if (this.options.length > 0) {
      this.options[0].setSelected(true);
    }
    this.panel.add(box, "Center");

    this.panel.add(ComponentFactory.createRA(20, 20), "South");
    this.panel.add(ComponentFactory.createRA(3, 20), "West");
    this.panel.add(ComponentFactory.createRA(10, 10), "North");

    return this.panel;
  }

  public boolean isInitData() {
    return false;
  }

  public void setInitData(SPOperationParameters data)
  {
  }

  public void setInitState()
  {
    // The operation is enabled only when both the year/version access and the version's security
    // level for context 2 are at least 4.
    boolean access = getDataModel().getSelectedYearVersionAccess() >= 4;
    boolean vaccess = getDataModel().getSelectedVersion().getVersion().getSecurityAccess().getContextSecLevel(2) >= 4;
    getComponentState().rowObjectChanged(access && vaccess);
  }

  public SPOperationParameters getRunTimeParams()
  {
    // index of the selected option is the operation type
    int i;
    // Scans for the first selected button; with generate selected i stops at 0, with delete at 1.
    for (i = 0; (i < this.options.length) && (!this.options[i].isSelected()); i++);
    if (i > this.options.length) i = 0;
    if (i == 1)
    {
      String message = getApplication().getLocalName("This will delete all except first step for ALL employee / positions.\n\nThese will need to be re-generated.\nContinue?");
      DeletionMessagePanel messagePanel = new DeletionMessagePanel(getApplication(), message, true, false, null);
      // Option type 0 is a yes/no dialog; any answer other than yes (0), including closing it,
      // cancels the run by returning null.
      int ret = JOptionPane.showConfirmDialog(getApplication().getFrame(), messagePanel, getApplication().getLocalName("Warning"), 0);


      if (ret != 0) {
        return null;
      }
    }

    StepProgressionParameters params = new StepProgressionParameters(getOperation(), getDataModel().getSelectedYear(), getDataModel().getSelectedVersion(), i);
    // All is forced on, so the server skips department registration and the department list stays
    // empty.
    params.setAll(true);
    return params;
  }

  public void afterExecute(SPOperationStatus status)
  {
    // Reloading with the current year, version and mapping shows the changed steps before the base
    // class handles the status.
    getDataModel().loadModel(getDataModel().getSelectedYear(), getDataModel().getSelectedVersion(), getDataModel().getElementMapping());
    super.afterExecute(status);
  }
}
