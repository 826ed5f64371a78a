/*
 * Builds the Swing form for entering a new capital project and turns the user's entries into
 * generation parameters. getProjectSetupPanel lays out eight labelled inputs: a masked project
 * number, a description, a service-level tree selector and five element-item combo boxes. It wires
 * one StateListener to all of them, so every edit reruns setComponentStates, which enables the
 * dialog's OK button only when each input passes its check. getProjectGenerateParams then copies
 * the current selections into one static LambtonCapitalProjectGenParams shared by all instances,
 * so it must be called after getProjectSetupPanel.
 */
package com.zalvorio.AddIns.Lambton;

import com.zalvorio.AddIns.Common.DepartmentSelector;
import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInCapitalProjectUI;
import com.zalvorio.Client.UIComponents.ComboBox.MultiSegmentComboBoxRenderer;
import com.zalvorio.Client.UIComponents.ComboBox.SearchableComboBox;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.zalvorio.Client.UIComponents.Text.LimitedTextField;
import com.zalvorio.Client.Utilities.CommonUtilitiesClient;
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
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.MaskFormatter;

public class LambtonCapitalProjectUI implements AddInCapitalProjectUI {
	/**
	 * Static, so one object holds state across every dialog opened in the process; its initialized
	 * flag means the first-item defaults below are applied only once.
	 */
	private static LambtonCapitalProjectGenParams genParams = new LambtonCapitalProjectGenParams();
	private Application application;
	private Element projectElement;
	private JFormattedTextField projectNoField;
	private LimitedTextField description;
	private DepartmentSelector serviceSelector;
	private SearchableComboBox projectTypeComboBox;
	private SearchableComboBox projectRefComboBox;
	private SearchableComboBox departmentComboBox;
	private SearchableComboBox expenseObjectComboBox;
	private SearchableComboBox gldepartmentComboBox;
	private JButton okButton;

	/**
	 * When params are not the Lambton type, the caller gets an empty panel and a disabled OK
	 * button; otherwise the fields are created, laid out and wired before the panel is returned.
	 */
	public JPanel getProjectSetupPanel(Application application, CapitalProjectUISetupParams params, Element projectElement, Mapping mapping, StdDialog dialog) {
		this.application = application;
		this.projectElement = projectElement;
		JPanel panel = new JPanel(new SpringLayout());
		if (!(params instanceof LambtonCapitalProjectUISetupParams)) {
			dialog.getOkButton().setEnabled(false);
			return panel;
			}
		LambtonCapitalProjectUISetupParams sparams = (LambtonCapitalProjectUISetupParams) params;
		okButton =dialog.getOkButton();
		// Resets per-dialog values on the shared object: a fresh Element carrying only the project
		// element's id, and an empty name.
		genParams.setProjectElement(new Element(projectElement.getElementId()));
		genParams.setProjectName("");
		// Runs only while the shared object is uninitialized: it preselects the first project
		// reference and department item when those lists are non-empty, and later dialogs skip
		// this step.
		if (!genParams.isInitialized()) {
			if (sparams.getProjectRef().getElementItems().size() > 0) genParams.setProjectRef(sparams.getProjectRef().getElementItems().get(0));
			if (sparams.getDepartment().getElementItems().size() > 0) genParams.setDepartment(sparams.getDepartment().getElementItems().get(0));
			genParams.setInitialized(true);
		}
		try {
			// In a Swing mask, C and the hyphens are literals, U takes a letter shown in upper
			// case and # a digit, so a full entry reads like C-ABC-123; unfilled positions show
			// the default space placeholder.
			MaskFormatter mf = new MaskFormatter("C-UUU-###");
			projectNoField = new JFormattedTextField(mf);
		} catch (Exception e) {
			e.printStackTrace();
			return panel;
		}
		panel.add(ComponentFactory.createFixedSizeLabel("Project No.", 120, 22, 4, false));
		panel.add(ComponentFactory.createLeftBox(ComponentFactory.createFixedSizeComponent(150, 22, projectNoField)));
		description = new LimitedTextField(0);
		description.setMaxChars(250);
		panel.add(ComponentFactory.createFixedSizeLabel("Project Description", 120, 22, 4, false));
		panel.add(ComponentFactory.createLeftBox(ComponentFactory.createFixedSizeComponent(350, 22, description)));
		serviceSelector = new DepartmentSelector(application, sparams.getTree());
		serviceSelector.setAllowedLevelNo(3);
		panel.add(ComponentFactory.createFixedSizeLabel("Service Level", 120, 22, 4, false));
		panel.add(ComponentFactory.createLeftBox(serviceSelector.getDepartmentTreeCombo()));
		int[] widths = new int[2];
		widths[0] = 40;
		widths[1] = 200;
		// Each of the five combo boxes is built the same way: copy the element's items, insert a
		// "<Select>" item at index 0, size the renderer's columns from the element's items in the
		// standard font, and select index 0, which setComponentStates treats as "nothing chosen".
		Vector<ElementItem> projectTypes = new Vector<ElementItem>(sparams.getProjectType().getElementItems());
		ElementItem selectItem = new ElementItem(sparams.getProjectType(), "  ");
		selectItem.setElementItemDescription(application.getLocalName("<Select>"));
		projectTypes.add(0, selectItem);
		projectTypeComboBox = ComponentFactory.createFixedSizeComboBox(250, 22, projectTypes);
		widths = CommonUtilitiesClient.getCellWidthsElementItems(sparams.getProjectType(), Application.getStandardFont());
		projectTypeComboBox.setRenderer(new MultiSegmentComboBoxRenderer(application, widths, projectTypeComboBox));
		projectTypeComboBox.setSelectedIndex(0);
		panel.add(ComponentFactory.createFixedSizeLabel("Project Type", 120, 22, 4, false));
		panel.add(ComponentFactory.createLeftBox(projectTypeComboBox));
		Vector<ElementItem> projectRefs = new Vector<ElementItem>(sparams.getProjectRef().getElementItems());
		selectItem = new ElementItem(sparams.getProjectRef(), "  ");
		selectItem.setElementItemDescription(application.getLocalName("<Select>"));
		projectRefs.add(0, selectItem);
		projectRefComboBox = ComponentFactory.createFixedSizeComboBox(250, 22, projectRefs);
		widths = CommonUtilitiesClient.getCellWidthsElementItems(sparams.getProjectRef(), Application.getStandardFont());
		projectRefComboBox.setRenderer(new MultiSegmentComboBoxRenderer(application, widths, projectRefComboBox));
		projectRefComboBox.setSelectedIndex(0);
		panel.add(ComponentFactory.createFixedSizeLabel("Project Ref.", 120, 22, 4, false));
		panel.add(ComponentFactory.createLeftBox(projectRefComboBox));
		Vector<ElementItem> departments = new Vector<ElementItem>(sparams.getDepartment().getElementItems());
		selectItem = new ElementItem(sparams.getDepartment(), "     ");
		selectItem.setElementItemDescription(application.getLocalName("<Select>"));
		departments.add(0, selectItem);
		departmentComboBox = ComponentFactory.createFixedSizeComboBox(250, 22, departments);
		widths = CommonUtilitiesClient.getCellWidthsElementItems(sparams.getDepartment(), Application.getStandardFont());
		departmentComboBox.setRenderer(new MultiSegmentComboBoxRenderer(application, widths, departmentComboBox));
		departmentComboBox.setSelectedIndex(0);
		panel.add(ComponentFactory.createFixedSizeLabel("Capital Department", 120, 22, 4, false));
		panel.add(ComponentFactory.createLeftBox(departmentComboBox));
		Vector<ElementItem> expenseObjects = new Vector<ElementItem>(sparams.getExpenseObject().getElementItems());
		selectItem = new ElementItem(sparams.getExpenseObject(), "     ");
		selectItem.setElementItemDescription(application.getLocalName("<Select>"));
		expenseObjects.add(0, selectItem);
		expenseObjectComboBox = ComponentFactory.createFixedSizeComboBox(250, 22, expenseObjects);
		widths = CommonUtilitiesClient.getCellWidthsElementItems(sparams.getExpenseObject(), Application.getStandardFont());
		expenseObjectComboBox.setRenderer(new MultiSegmentComboBoxRenderer(application, widths, expenseObjectComboBox));
		expenseObjectComboBox.setSelectedIndex(0);
		panel.add(ComponentFactory.createFixedSizeLabel("GL Object", 120, 22, 4, false));
		panel.add(ComponentFactory.createLeftBox(expenseObjectComboBox));
		Vector<ElementItem> gldepartments = new Vector<ElementItem>(sparams.getGldepartment().getElementItems());
		selectItem = new ElementItem(sparams.getGldepartment(), "     ");
		selectItem.setElementItemDescription(application.getLocalName("<Select>"));
		gldepartments.add(0, selectItem);
		gldepartmentComboBox = ComponentFactory.createFixedSizeComboBox(250, 22, gldepartments);
		widths = CommonUtilitiesClient.getCellWidthsElementItems(sparams.getGldepartment(), Application.getStandardFont());
		gldepartmentComboBox.setRenderer(new MultiSegmentComboBoxRenderer(application, widths, gldepartmentComboBox));
		gldepartmentComboBox.setSelectedIndex(0);
		panel.add(ComponentFactory.createFixedSizeLabel("GL Department", 120, 22, 4, false));
		panel.add(ComponentFactory.createLeftBox(gldepartmentComboBox));
		// Eight rows by two columns must match the eight label/component pairs added above, so
		// adding a field means raising the row count.
		SpringUtilities.makeCompactGrid(panel, 8, 2, 2, 2, 2, 2);
		// One listener takes action events from the selector and the five combo boxes and document
		// edits from both text fields.
		StateListener list = new StateListener();
		serviceSelector.getDepartmentTreeCombo().addActionListener(list);
		projectTypeComboBox.addActionListener(list);
		projectRefComboBox.addActionListener(list);
		departmentComboBox.addActionListener(list);
		expenseObjectComboBox.addActionListener(list);
		gldepartmentComboBox.addActionListener(list);
		description.getDocument().addDocumentListener(list);
		projectNoField.getDocument().addDocumentListener(list);

		// Runs last because it reads every field and the OK button set above; with empty text and
		// placeholders selected, OK starts disabled.
		setComponentStates();
		return panel;
	}

	/**
	 * The fields exist only after getProjectSetupPanel has run. This overwrites and returns the
	 * same static object each time, so a caller holding an earlier result sees the new values. The
	 * description is trimmed and the project number loses its mask characters.
	 */
	public CapitalProjectGenParams getProjectGenerateParams() {
		String name = description.getText().trim();
		TreeNodeContainer serviceLevel = serviceSelector.getSelectedItem();
		genParams.setProjectName(name);
		genParams.setServiceLevel(serviceLevel);
		genParams.setProjectType((ElementItem) projectTypeComboBox.getSelectedItem());
		genParams.setProjectRef((ElementItem) projectRefComboBox.getSelectedItem());
		genParams.setDepartment((ElementItem) departmentComboBox.getSelectedItem());
		genParams.setExpenseObject((ElementItem) expenseObjectComboBox.getSelectedItem());
		genParams.setProjectNo(getProjectNoString());
		genParams.setGldepartment((ElementItem) gldepartmentComboBox.getSelectedItem());
		return genParams;
	}

	/**
	 * Strips hyphens and spaces from the masked text: a complete "C-ABC-123" gives "CABC123" (7
	 * characters), while a partial "C-AB -   " gives "CAB".
	 */
	private String getProjectNoString() {
		String projectNo = projectNoField.getText().replaceAll("-", "");
		projectNo = projectNo.replaceAll(" ", "");
		return projectNo;
	}

	/**
	 * OK starts enabled and each check can only disable it, so it ends enabled just when every
	 * check passes.
	 */
	private void setComponentStates() {
		okButton.setEnabled(true);
		// An empty service tree leaves nothing to pick, so the selector is disabled too.
		if (serviceSelector.getTreeDiagram().getRowCount() == 0) {
			serviceSelector.getDepartmentTreeCombo().setEnabled(false);
			okButton.setEnabled(false);
		}
		ElementItem ei = new ElementItem(projectElement,getProjectNoString());
		// Seven characters is reached only when every mask position is filled, as traced in
		// getProjectNoString. Reuse is tested with contains against all items already under the
		// project element.
		if (ei.getItem().trim().length() != 7 || projectElement.getAllElementItems().contains(ei)) okButton.setEnabled(false); //Project no must be complete and not already in use
		if (description.getText().trim().length() == 0 || serviceSelector.getSelectedItem() == null) okButton.setEnabled(false);
		// For each combo box, index 0 holds the "<Select>" item, so leaving it selected keeps OK
		// disabled.
		if (projectTypeComboBox.getVector().size() == 0 || projectTypeComboBox.getSelectedItem() == null || projectTypeComboBox.getSelectedIndex() == 0) okButton.setEnabled(false);
		if (projectRefComboBox.getVector().size() == 0 || projectRefComboBox.getSelectedItem() == null || projectRefComboBox.getSelectedIndex() == 0) okButton.setEnabled(false);
		if (departmentComboBox.getVector().size() == 0 || departmentComboBox.getSelectedItem() == null || departmentComboBox.getSelectedIndex() == 0) okButton.setEnabled(false);
		if (expenseObjectComboBox.getVector().size() == 0 || expenseObjectComboBox.getSelectedItem() == null || expenseObjectComboBox.getSelectedIndex() == 0) okButton.setEnabled(false);
		if (gldepartmentComboBox.getVector().size() == 0 || gldepartmentComboBox.getSelectedItem() == null || gldepartmentComboBox.getSelectedIndex() == 0) okButton.setEnabled(false);
	}

	/**
	 * Always returns null in this class.
	 */
	public CapitalProjectUISetupParams getProjectSetupParameters(Application application, CapitalProjectUISetupParams params) {
		return null;
	}

	/**
	 * Always returns null in this class.
	 */
	public ElementItem getProjectElementItem(Application application, CapitalProjectGenParams params) {
		return null;
	}

	/**
	 * Sends every document change and action event to setComponentStates, so validation reruns on
	 * each keystroke and selection.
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
}
