/*
 * Older client dialog panel for naming a capital project and picking its program.
 * getProjectSetupPanel builds a two-row form from the tree in the setup params and wires
 * listeners. getProjectGenerateParams later copies the trimmed description and selected node into
 * the shared params object for the server. The OK button is re-evaluated on every edit or
 * selection, so it is enabled only when the tree has rows, the description is not blank and a node
 * is selected. getProjectGenerateParams depends on fields that only getProjectSetupPanel assigns.
 */
package com.zalvorio.AddIns.Aurora;

import com.zalvorio.AddIns.Common.DepartmentSelector;
import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInCapitalProjectUI;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.zalvorio.Client.UIComponents.Text.LimitedTextField;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectGenParams;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectUISetupParams;
import com.zalvorio.ClientServer.Data.CapitalPlan.SystemAdmin.Mapping;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class AuroraCapitalProjectUIOld implements AddInCapitalProjectUI {
	// probably a better way to keep track of things
	private static AuroraCapitalProjectGenParams genParams = new AuroraCapitalProjectGenParams();
	private Application application;
	private LimitedTextField description;
	private DepartmentSelector departmentSelector;
	private JButton okButton;

	public AuroraCapitalProjectUIOld() {
		super();
	}

	@Override
	public CapitalProjectUISetupParams getProjectSetupParameters(Application application, CapitalProjectUISetupParams params) {
		return null;
	}

	@Override
	public ElementItem getProjectElementItem(Application application, CapitalProjectGenParams params) {
		return null;
	}

	@Override
	public JPanel getProjectSetupPanel(Application application, CapitalProjectUISetupParams params, Element projectElement, Mapping mapping, StdDialog dialog) {
		this.application = application;
		JPanel panel = new JPanel(new SpringLayout());
		// Any other params type gets an empty panel with OK disabled, and no fields are assigned.
		if (!(params instanceof AuroraCapitalProjectUISetupParams)) {
			dialog.getOkButton().setEnabled(false);
			return panel;
		}

		AuroraCapitalProjectUISetupParams sparams = (AuroraCapitalProjectUISetupParams) params;
		okButton = dialog.getOkButton();
		// A new Element carrying only the id of the passed element, not that instance.
		genParams.setProjectElement(new Element(projectElement.getElementId()));
		genParams.setProjectName("");
		if (!genParams.isInitialized()) {
			genParams.setInitialized(true);
		}
		departmentSelector = new DepartmentSelector(application, sparams.getTree());
		// Level 3 matches the program level that both server generators require.
		departmentSelector.setAllowedLevelNo(3);
		panel.add(ComponentFactory.createFixedSizeLabel("Dept / Div / Program", 120, 22, JLabel.RIGHT, false));
		panel.add(ComponentFactory.createLeftBox(departmentSelector.getDepartmentTreeCombo()));

		description = new LimitedTextField(0);
		description.setMaxChars(250);
		panel.add(ComponentFactory.createFixedSizeLabel("Description", 120, 22, JLabel.RIGHT, false));
		panel.add(ComponentFactory.createLeftBox(ComponentFactory.createFixedSizeComponent(350, 22, description)));
		SpringUtilities.makeCompactGrid(panel, 2, 2, 2, 2, 2, 2);
		// listen to the changes
		StateListener list = new StateListener();
		departmentSelector.getDepartmentTreeCombo().addActionListener(list);
		description.getDocument().addDocumentListener(list);
		// Sets the initial state once, since the listeners fire only on later changes.
		setComponentStates();
		return panel;
	}

	@Override
	public CapitalProjectGenParams getProjectGenerateParams() {
		String name = description.getText().trim();
		TreeNodeContainer division = departmentSelector.getSelectedItem();
		genParams.setProjectName(name);
		genParams.setFunction(division);
		return genParams;
	}

	/**
	 * Enables OK first, then any failing check disables it, so a single failure is enough; an
	 * empty tree also disables the combo.
	 */
	private void setComponentStates() {
		okButton.setEnabled(true);
		if (departmentSelector.getTreeDiagram().getRowCount() == 0) {
			departmentSelector.getDepartmentTreeCombo().setEnabled(false);
			okButton.setEnabled(false);
		}
		if (description.getText().trim().length() == 0 || departmentSelector.getSelectedItem() == null)
			okButton.setEnabled(false);

	}

	/**
	 * One listener serves both the text field and the combo, and each event recomputes the button
	 * state.
	 */
	private class StateListener implements DocumentListener, ActionListener {
		@Override
		public void removeUpdate(DocumentEvent e) {
			setComponentStates();
		}

		@Override
		public void insertUpdate(DocumentEvent e) {
			setComponentStates();
		}

		@Override
		public void changedUpdate(DocumentEvent e) {
			setComponentStates();
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			setComponentStates();
		}
	}
}
