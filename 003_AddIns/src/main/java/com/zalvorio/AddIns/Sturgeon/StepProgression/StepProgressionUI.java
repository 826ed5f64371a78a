/*
 * Shows the step progression operation to the user as two radio buttons, generate steps or delete
 * all except the first step, and turns the choice into StepProgressionParameters. A delete choice
 * must be confirmed in a warning dialog first. After the operation runs, the data model is
 * reloaded for the same year, version and element mapping.
 */
package com.zalvorio.AddIns.Sturgeon.StepProgression;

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
	private JPanel panel;
	private JRadioButton[] options;

	public SPOperationUI getInstance(Application application, SPOperation operation,
			SalaryPlanDataModel dataModel, ComponentState componentState) {
		return (new StepProgressionUI()).init(application, operation, dataModel, componentState);
	}

	/**
	 * Builds the panel once and caches it, so later calls return the same components and keep the
	 * current selection.
	 */
	public JPanel getUIPanel() {
		if (this.panel != null) {
			return this.panel;
		}

		this.panel = new JPanel(new BorderLayout(10, 10));

		Box box = new Box(BoxLayout.Y_AXIS);
		box.setBorder(ComponentFactory.createStandardTitledBorder(
				this.getApplication().getLocalName("Step progression"))); //$NON-NLS-1$

		// The order of these labels matters: each button's index becomes the operation type, so
		// Generate is 0 and Delete is 1, as defined in StepProgressionParameters.
		List<String> strings = new ArrayList<String>();
		strings.add(this.getApplication().getLocalName("Generate steps"));
		strings.add(this.getApplication().getLocalName("Delete all except first step"));

		this.options = new JRadioButton[strings.size()];
		ButtonGroup grp = new ButtonGroup();

		for (int i = 0; i <= strings.size() - 1; i++) {
			this.options[i] = new JRadioButton(strings.get(i));
			box.add(ComponentFactory.createFixedSizeComponent(500, 20, this.options[i]));
			box.add(ComponentFactory.createRA(10, 10));
			grp.add(this.options[i]);
		}

		if (this.options.length > 0) {
			this.options[0].setSelected(true);
		}

		this.panel.add(box, BorderLayout.CENTER);
		this.panel.add(ComponentFactory.createRA(20, 20), BorderLayout.SOUTH);
		this.panel.add(ComponentFactory.createRA(3, 20), BorderLayout.WEST);
		this.panel.add(ComponentFactory.createRA(10, 10), BorderLayout.NORTH);

		return this.panel;
	}

	public boolean isInitData() {
		return false;
	}

	public void setInitData(SPOperationParameters data) {
	}

	public void setInitState() {
		// Passes true to rowObjectChanged only when both the selected year/version access and the
		// selected version's context security level 2 are at least 4.
		boolean access = this.getDataModel().getSelectedYearVersionAccess() >= 4;
		boolean vaccess = this.getDataModel().getSelectedVersion().getVersion().getSecurityAccess()
				.getContextSecLevel(2) >= 4;

		this.getComponentState().rowObjectChanged(access && vaccess);
	}

	public SPOperationParameters getRunTimeParams() {
		// index of the selected option
		int i = 0;
		// Scans for the first selected button and leaves its index in i; for example, i is 1 when
		// Delete is selected.
		for (; i < this.options.length && !this.options[i].isSelected(); i++) {
		}
		if (i > this.options.length) {
			i = 0;
		}

		if (i == StepProgressionParameters.DELETE_STEPS) {
			String message = this
					.getApplication()
					.getLocalName(
							"This will delete all except first step for ALL employee / positions.\n\nThese will need to be re-generated.\nContinue?");
			DeletionMessagePanel messagePanel = new DeletionMessagePanel(this.getApplication(), message, true, false,
					null);

			int ret = JOptionPane.showConfirmDialog(this.getApplication().getFrame(), messagePanel,
					this.getApplication().getLocalName("Warning"), JOptionPane.YES_NO_OPTION);

			// Declining the warning returns null, so no parameters are produced for a run.
			if (ret != JOptionPane.YES_OPTION) {
				return null;
			}
		}

		StepProgressionParameters params = new StepProgressionParameters(this.getOperation(), this.getDataModel()
				.getSelectedYear(), this.getDataModel().getSelectedVersion(), i);
		// Setting all to true means the server skips its department-registration branch for runs
		// started from here.
		params.setAll(true);

		return params;
	}

	@Override
	public void afterExecute(SPOperationStatus status) {
		// Reloads before the base class handles the status, so the model already shows the changed
		// steps.
		this.getDataModel().loadModel(this.getDataModel().getSelectedYear(), this.getDataModel().getSelectedVersion(),
				this.getDataModel().getElementMapping());
		super.afterExecute(status);
	}

}
