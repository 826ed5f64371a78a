/*
 * Builds the setup panel for a new capital project, with a division tree, a category combo, a
 * project-type combo and a description field. It keeps the dialog's OK button enabled only while
 * all four inputs hold real choices. When the dialog completes, it copies those choices into a
 * params object shared by all instances. getProjectSetupPanel must run first, because it assigns
 * every widget field and okButton that StateListener, setComponentStates and
 * getProjectGenerateParams read later.
 */
package com.zalvorio.AddIns.PrinceGeorge;

import com.zalvorio.AddIns.Common.DepartmentSelector;
import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInCapitalProjectUI;
import com.zalvorio.Client.UIComponents.ComboBox.MultiSegmentComboBoxRenderer;
import com.zalvorio.Client.UIComponents.ComboBox.SearchableComboBox;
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
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * CapitalProjectUI for this type of Capital Project
 * to display additional categories
 *
 */
public class PrinceGeorgeCapitalProjectUI implements AddInCapitalProjectUI {

	/**
	 * Static, so every instance fills and returns the same object. Each panel build resets its
	 * project element and name. Its initialized flag stops the first-item defaults from being
	 * applied again on later builds.
	 */
	private static PrinceGeorgeCapitalProjectGenParams genParams = new PrinceGeorgeCapitalProjectGenParams();
	private Application application;

	// Fields
	private LimitedTextField description;
	private DepartmentSelector departmentSelector;
	private SearchableComboBox categoryComboBox;
	private SearchableComboBox projectTypeComboBox;

	private JButton okButton;

	public PrinceGeorgeCapitalProjectUI() {}

	public JPanel getProjectSetupPanel(Application application, CapitalProjectUISetupParams params, Element projectElement, Mapping mapping, StdDialog dialog) {
		this.application = application;
		JPanel panel = new JPanel(new SpringLayout());

		// check if we have the right class
		if (!(params instanceof PrinceGeorgeCapitalProjectUISetupParams)) {
			// A params object of the wrong type disables OK and returns an empty panel. No widgets
			// or listeners are built in that case.
			dialog.getOkButton().setEnabled(false);
			return panel;
		}

		PrinceGeorgeCapitalProjectUISetupParams sparams = (PrinceGeorgeCapitalProjectUISetupParams) params;

		// Kept in a field so the listener can toggle it on every input change.
		okButton = dialog.getOkButton();

		genParams.setProjectElement(new Element(projectElement.getElementId()));
		genParams.setProjectName("");

		// The defaults take the first item of each related element only when that element has
		// items. An empty list leaves the current value unchanged.
		if (!genParams.isInitialized()) {
			if (sparams.getRelatedCategory().getElementItems().size() > 0)
				genParams.setRelatedCategory(sparams.getRelatedCategory().getElementItems().get(0));
			if (sparams.getRelatedProjectType().getElementItems().size() > 0)
				genParams.setRelatedProjectType(sparams.getRelatedProjectType().getElementItems().get(0));
			genParams.setInitialized(true);
		}

		// Create a department selector
		departmentSelector = new DepartmentSelector(application, sparams.getTree());
		departmentSelector.setAllowedLevelNo(3);

		// add a label and put the department tree in a left box
		panel.add(ComponentFactory.createFixedSizeLabel("Division", 100, 22, JLabel.RIGHT, false));
		panel.add(ComponentFactory.createLeftBox(departmentSelector.getDepartmentTreeCombo()));

		// create category combo
		int[] widths = new int[2];
		// These segment widths are passed to both combo renderers; the first segment gets width 0
		// and the second 200.
		widths[0] = 0;
		widths[1] = 200;
		// The items are copied into a new Vector, so inserting the prompt item does not change the
		// element's own item list.
		Vector<ElementItem> relatedCategories = new Vector<ElementItem>(sparams.getRelatedCategory().getElementItems());
		// A "<Select>" prompt item goes at index 0. setComponentStates treats index 0 as no
		// choice, so OK stays disabled until a real category is picked.
		ElementItem selectItem = new ElementItem(sparams.getRelatedCategory(), "AA");
		selectItem.setElementItemDescription(application.getLocalName("<Select>"));
		relatedCategories.add(0, selectItem);
		categoryComboBox = ComponentFactory.createFixedSizeComboBox(250, 22, relatedCategories);
		categoryComboBox.setRenderer(new MultiSegmentComboBoxRenderer(application, widths, categoryComboBox));
		// Starting on the prompt means a fresh panel never enables OK by default.
		categoryComboBox.setSelectedIndex(0);

		// adding
		panel.add(ComponentFactory.createFixedSizeLabel("Capital Category", 100, 22, JLabel.RIGHT, false));
		panel.add(ComponentFactory.createLeftBox(categoryComboBox));

		// create project type combo
		Vector<ElementItem> relatedProjectTypes = new Vector<ElementItem>(sparams.getRelatedProjectType().getElementItems());
		// This is the same prompt-at-index-0 scheme as the category combo, and the index-0 check
		// for project type relies on it.
		selectItem = new ElementItem(sparams.getRelatedProjectType(), "AA");
		selectItem.setElementItemDescription(application.getLocalName("<Select>"));
		relatedProjectTypes.add(0, selectItem);
		projectTypeComboBox = ComponentFactory.createFixedSizeComboBox(250, 22, relatedProjectTypes);
		projectTypeComboBox.setRenderer(new MultiSegmentComboBoxRenderer(application, widths, projectTypeComboBox));
		projectTypeComboBox.setSelectedIndex(0);

		// adding
		panel.add(ComponentFactory.createFixedSizeLabel("Project Type", 100, 22, JLabel.RIGHT, false));
		panel.add(ComponentFactory.createLeftBox(projectTypeComboBox));

		// description
		description = new LimitedTextField(0);
		// The description is capped at 250 characters. Its trimmed text later becomes the project
		// name.
		description.setMaxChars(250);

		// adding
		panel.add(ComponentFactory.createFixedSizeLabel("Description", 100, 22, JLabel.RIGHT, false));
		panel.add(ComponentFactory.createLeftBox(ComponentFactory.createFixedSizeComponent(350, 22, description)));

		// Set the panel's spring layout options
		SpringUtilities.makeCompactGrid(panel, 4,2, 2,2, 2,2);		// rows, cols, initX, initY, xPad, yPad

		// One listener instance watches all four inputs, so any edit or selection re-runs the OK
		// rule.
		StateListener list = new StateListener();

		departmentSelector.getDepartmentTreeCombo().addActionListener(list);
		categoryComboBox.addActionListener(list);
		projectTypeComboBox.addActionListener(list);
		description.getDocument().addDocumentListener(list);

		// This sets the initial OK state before any user input. For example, an empty description
		// disables OK at once.
		setComponentStates();

		return panel;
	}

	/**
	 * Reads the live widget values into the shared static object and returns that object. A second
	 * call overwrites what an earlier call stored.
	 */
	public CapitalProjectGenParams getProjectGenerateParams() {

		String name = description.getText().trim();
		TreeNodeContainer division = departmentSelector.getSelectedItem();

		genParams.setProjectName(name);
		genParams.setDivision(division);

		genParams.setRelatedCategory((ElementItem) categoryComboBox.getSelectedItem());
		genParams.setRelatedProjectType((ElementItem) projectTypeComboBox.getSelectedItem());

		return genParams;
	}

	/**
	 * Every document change (insert, remove or attribute) and every combo action funnels into the
	 * same re-check.
	 */
	private class StateListener implements ActionListener, DocumentListener {

		public void removeUpdate(DocumentEvent e) {
			setComponentStates();
		}
		public void insertUpdate(DocumentEvent e) {
			setComponentStates();
		}
		public void changedUpdate(DocumentEvent e) {
			setComponentStates();
		}
		public void actionPerformed(ActionEvent e) {
			setComponentStates();
		}
	}

	/**
	 * OK starts enabled and each failed rule turns it off; no rule turns it back on, so the order
	 * of checks does not matter. For example, a description of "   " trims to length 0 and
	 * disables OK. An empty tree also disables the tree combo itself.
	 */
	private void setComponentStates() {
		okButton.setEnabled(true);
		// Disable if the tree is empty
		if (departmentSelector.getTreeDiagram().getRowCount() == 0) {
			departmentSelector.getDepartmentTreeCombo().setEnabled(false);
			okButton.setEnabled(false);
		}
		// Disable if no description or no division
		if (description.getText().trim().length() == 0 || departmentSelector.getSelectedItem() == null)
			okButton.setEnabled(false);

		// Category must be selected
		if (categoryComboBox.getVector().size() == 0 || categoryComboBox.getSelectedItem() == null || categoryComboBox.getSelectedIndex() == 0)
			okButton.setEnabled(false);

		// Project Type must be selected
		if (projectTypeComboBox.getVector().size() == 0 || projectTypeComboBox.getSelectedItem() == null || projectTypeComboBox.getSelectedIndex() == 0)
			okButton.setEnabled(false);	}

	/**
	 * @param application			-	System application
	 * @param params				-	Returns the parameters objects
	 */
	public CapitalProjectUISetupParams getProjectSetupParameters(Application application, CapitalProjectUISetupParams params) {
		// Always returns null.
		return null;
	}
	/**
	 * @param application					-	System application
	 * @param params						-	Capital Project Generation Parameter
	 * 
	 * @return		Element Item of the Project
	 */
	public ElementItem getProjectElementItem(Application application, CapitalProjectGenParams params) {
		// Always returns null.
		return null;
	}
}
