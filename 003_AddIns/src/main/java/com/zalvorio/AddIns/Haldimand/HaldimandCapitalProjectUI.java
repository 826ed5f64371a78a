/*
 * Builds the project-setup panel for this add-in. The panel has a department/cost-center tree
 * combo, three searchable combo boxes for category, project type and project manager, and a
 * description field, laid out as a five-row, two-column grid. Every input control reports its
 * changes to one listener, which reruns setComponentStates; that method enables the dialog's OK
 * button only while every required entry is filled. getProjectGenerateParams then copies the
 * current entries into a static HaldimandCapitalProjectGenParams shared by all instances. It reads
 * the controls built by getProjectSetupPanel, so it must be called after that method.
 */
package com.zalvorio.AddIns.Haldimand;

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
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class HaldimandCapitalProjectUI implements AddInCapitalProjectUI {

	/**
	 * Static, so one object and its initialized flag outlive each panel and are shared by every
	 * instance. The default category and project type are therefore copied from setup params only
	 * on the first successful setup.
	 */
	private static HaldimandCapitalProjectGenParams genParams = new HaldimandCapitalProjectGenParams();
	
	private Application application;
	private LimitedTextField description;
	private DepartmentSelector departmentSelector;
	private SearchableComboBox categoryComboBox;
	private SearchableComboBox projectTypeComboBox;
	private SearchableComboBox projectManagerComboBox;
	private JButton okButton;

	public JPanel getProjectSetupPanel(Application application, CapitalProjectUISetupParams params,
			Element projectElement, Mapping mapping, StdDialog dialog) {
		this.application = application;
		JPanel panel = new JPanel(new SpringLayout());
		// For params of any other type, an empty panel is returned with OK disabled. None of the
		// controls or listeners below are created in that case.
		if (!(params instanceof HaldimandCapitalProjectUISetupParams)) {
			dialog.getOkButton().setEnabled(false);
			return panel;
		}
		HaldimandCapitalProjectUISetupParams sparams = (HaldimandCapitalProjectUISetupParams) params;
		
		// Kept so setComponentStates can enable and disable the dialog's OK button on every later
		// change.
		okButton = dialog.getOkButton();
		// Only the project element's id is carried over, wrapped in a new Element. The name is
		// cleared so a description from an earlier panel does not persist in the shared object.
		genParams.setProjectElement(new Element(projectElement.getElementId()));
		genParams.setProjectName("");
		// Each default is the first item of its list and is set only when that list is non-empty;
		// otherwise the previous value in the shared object is kept.
		if (!genParams.isInitialized()) {
			if (sparams.getRelatedCategory().getElementItems().size() > 0) {
				genParams.setRelatedCategory(sparams.getRelatedCategory().getElementItems().get(0));
			}
			if (sparams.getRelatedProjectType().getElementItems().size() > 0) {
				genParams.setRelatedProjectType(sparams.getRelatedProjectType().getElementItems().get(0));
			}
			genParams.setInitialized(true);
		}
		
		// Division
		departmentSelector = new DepartmentSelector(application, sparams.getTree());
		departmentSelector.setAllowedLevelNo(4);
		panel.add(ComponentFactory.createFixedSizeLabel("Dept / Cost Center", 110, 22, SwingConstants.RIGHT, false));
		panel.add(ComponentFactory.createLeftBox(departmentSelector.getDepartmentTreeCombo()));
		
		// Category
		int[] widths = {0, 200};
		// Each combo shows a copy of the element's items with a localized "<Select>" entry
		// inserted at index 0. Selected index 0 therefore means no choice yet, which
		// setComponentStates rejects.
		Vector<ElementItem> relatedCategories = new Vector<ElementItem>(sparams.getRelatedCategory().getElementItems());
		ElementItem selectItem = new ElementItem(sparams.getRelatedCategory(), "AA");
		selectItem.setElementItemDescription(application.getLocalName("<Select>"));
		relatedCategories.add(0, selectItem);
		categoryComboBox = ComponentFactory.createFixedSizeComboBox(250, 22, relatedCategories);
		// The same widths array is passed to all three renderers.
		categoryComboBox.setRenderer(new MultiSegmentComboBoxRenderer(application, widths, categoryComboBox));
		// Every combo starts on the placeholder, so the defaults stored in genParams above do not
		// preselect anything.
		categoryComboBox.setSelectedIndex(0);
		panel.add(ComponentFactory.createFixedSizeLabel("Category", 110, 22, SwingConstants.RIGHT, false));
		panel.add(ComponentFactory.createLeftBox(categoryComboBox));

		// Project Type
		Vector<ElementItem> relatedProjectTypes = new Vector<ElementItem>(sparams.getRelatedProjectType().getElementItems());
		selectItem = new ElementItem(sparams.getRelatedProjectType(), "AA");
		selectItem.setElementItemDescription(application.getLocalName("<Select>"));
		relatedProjectTypes.add(0, selectItem);
		projectTypeComboBox = ComponentFactory.createFixedSizeComboBox(250, 22, relatedProjectTypes);
		projectTypeComboBox.setRenderer(new MultiSegmentComboBoxRenderer(application, widths, projectTypeComboBox));
		projectTypeComboBox.setSelectedIndex(0);
		panel.add(ComponentFactory.createFixedSizeLabel("Project Type", 110, 22, SwingConstants.RIGHT, false));
		panel.add(ComponentFactory.createLeftBox(projectTypeComboBox));

		// Project Manager
		Vector<ElementItem> relatedProjectManagers = new Vector<ElementItem>(sparams.getRelatedProjectManager().getElementItems());
		selectItem = new ElementItem(sparams.getRelatedProjectManager(), "AA");
		selectItem.setElementItemDescription(application.getLocalName("<Select>"));
		relatedProjectManagers.add(0, selectItem);
		projectManagerComboBox = ComponentFactory.createFixedSizeComboBox(250, 22, relatedProjectManagers);
		projectManagerComboBox.setRenderer(new MultiSegmentComboBoxRenderer(application, widths, projectManagerComboBox));
		projectManagerComboBox.setSelectedIndex(0);
		panel.add(ComponentFactory.createFixedSizeLabel("Project Manager", 110, 22, SwingConstants.RIGHT, false));
		panel.add(ComponentFactory.createLeftBox(projectManagerComboBox));

		// Description
		description = new LimitedTextField(0);
		// Caps the description, which later becomes the project name, at 250 characters.
		description.setMaxChars(250);
		panel.add(ComponentFactory.createFixedSizeLabel("Description", 110, 22, SwingConstants.RIGHT, false));
		panel.add(ComponentFactory.createLeftBox(ComponentFactory
				.createFixedSizeComponent(350, 22, description)));

		// The row count of 5 and column count of 2 must match the ten components added above (one
		// label and one control per row). Adding a row means raising the row count here.
		SpringUtilities.makeCompactGrid(panel, 5, 2, 2, 2, 2, 2);
		
		// One listener instance serves all five controls. Any selection change or text edit simply
		// re-evaluates the OK button.
		StateListener list = new StateListener();
		departmentSelector.getDepartmentTreeCombo().addActionListener(list);
		categoryComboBox.addActionListener(list);
		projectTypeComboBox.addActionListener(list);
		projectManagerComboBox.addActionListener(list);
		description.getDocument().addDocumentListener(list);
		
		// Run once up front so the OK button starts disabled: every combo is on its placeholder
		// and the description is empty.
		setComponentStates();
		return panel;
	}

	public CapitalProjectUISetupParams getProjectSetupParameters(Application application, CapitalProjectUISetupParams params) {
		return null;
	}

	public ElementItem getProjectElementItem(Application application, CapitalProjectGenParams params) {
		return null;
	}

	/**
	 * Reads the controls at the moment of the call. The description is trimmed and becomes the
	 * project name, and each combo's selection is cast to ElementItem. If a combo is still on
	 * index 0 the placeholder item would be returned, which the disabled OK button normally
	 * prevents. The returned object is the shared static one, so a later call overwrites what an
	 * earlier caller received.
	 */
	public CapitalProjectGenParams getProjectGenerateParams() {
		String desc = description.getText().trim();
		TreeNodeContainer division = departmentSelector.getSelectedItem();
		genParams.setProjectName(desc);
		genParams.setDivision(division);
		genParams.setRelatedCategory((ElementItem) categoryComboBox.getSelectedItem());
		genParams.setRelatedProjectType((ElementItem) projectTypeComboBox.getSelectedItem());
		genParams.setRelatedProjectManager((ElementItem) projectManagerComboBox.getSelectedItem());
		return genParams;
	}

	/**
	 * The three document callbacks and the action callback all funnel into setComponentStates.
	 * Typing, deleting or choosing anything updates the OK button at once.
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
	 * Starts with OK enabled, then each independent check can only disable it, so any single
	 * failure leaves it off. Example: a description of three spaces trims to length 0 and disables
	 * OK even with every combo chosen.
	 */
	private void setComponentStates() {
		okButton.setEnabled(true);
		// An empty department tree also disables the tree combo itself, not just OK.
		if (departmentSelector.getTreeDiagram().getRowCount() == 0) {
			departmentSelector.getDepartmentTreeCombo().setEnabled(false);
			okButton.setEnabled(false);
		}
		if (description.getText().trim().length() == 0 || departmentSelector.getSelectedItem() == null) {
			okButton.setEnabled(false);
		}
		// The same three-way test is used for each combo: an empty item vector, no selection, or
		// the placeholder at index 0.
		if (categoryComboBox.getVector().size() == 0 || categoryComboBox.getSelectedItem() == null || categoryComboBox.getSelectedIndex() == 0) {
			okButton.setEnabled(false);
		}
		if (projectTypeComboBox.getVector().size() == 0 || projectTypeComboBox.getSelectedItem() == null || projectTypeComboBox.getSelectedIndex() == 0) {
			okButton.setEnabled(false);
		}
		if (projectManagerComboBox.getVector().size() == 0 || projectManagerComboBox.getSelectedItem() == null || projectManagerComboBox.getSelectedIndex() == 0) {
			okButton.setEnabled(false);
		}
	}
}
