/*
 * Client-side panel for creating a capital project, built from the setup parameters the server
 * supplies. getProjectSetupPanel lays out a two-column form: a department tree combo limited to
 * one tree level, project type and funding availability combos each headed by a "<Select>" entry,
 * a legislated checkbox and a description field. Every control shares one listener that re-checks
 * whether OK may be enabled. getProjectGenerateParams copies the current entries into a static
 * parameter object, so it must follow getProjectSetupPanel, which creates the controls it reads.
 * The other two interface methods return null.
 */
package com.zalvorio.AddIns.QuinteWest;

import com.zalvorio.AddIns.Common.DepartmentSelector;
import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInCapitalProjectUI;
import com.zalvorio.Client.UIComponents.ComboBox.MultiSegmentComboBoxRenderer;
import com.zalvorio.Client.UIComponents.ComboBox.SearchableComboBox;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.zalvorio.Client.UIComponents.Text.LimitedTextField;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectGenParams;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectUISetupParams;
import com.zalvorio.ClientServer.Data.CapitalPlan.SystemAdmin.Mapping;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class QuinteWestCapitalProjectUI implements AddInCapitalProjectUI {

	/**
	 * Because this field is static, all instances share it. Each panel build resets only the
	 * element and name; the other fields keep their last values until getProjectGenerateParams
	 * overwrites them.
	 */
	private static QuinteWestCapitalProjectGenParams genParams = new QuinteWestCapitalProjectGenParams();
	
	private Application application;
	private LimitedTextField description;
	private DepartmentSelector departmentSelector;
	private SearchableComboBox projectTypesComboBox;
	private SearchableComboBox fundingAvailabilityComboBox;
	private JCheckBox legislatedCheckBox;
	private JButton okButton;
	
	
	@Override
	public CapitalProjectUISetupParams getProjectSetupParameters(Application application,
			CapitalProjectUISetupParams params) {
		return null;
	}

	@Override
	public ElementItem getProjectElementItem(Application application, CapitalProjectGenParams params) {
		return null;
	}

	@Override
	public JPanel getProjectSetupPanel(Application application, CapitalProjectUISetupParams params, Element projectElement, Mapping mapping, StdDialog dialog) {
		
		this.application = application;		
		
		JPanel panel = new JPanel( new SpringLayout());
		
		// With missing or foreign parameters, OK is disabled and an empty panel is returned; in
		// that case the okButton field is not set.
		if ((params == null) || (!(params instanceof QuinteWestCapitalProjectUISetupParams))) {
			dialog.getOkButton().setEnabled(false);
			return panel;
		}
		
		QuinteWestCapitalProjectUISetupParams sparams = (QuinteWestCapitalProjectUISetupParams) params;
		 
		okButton = dialog.getOkButton();
		
		// Stores a new Element that carries only the id of the element passed in.
		genParams.setProjectElement(new Element(projectElement.getElementId()));
		genParams.setProjectName("");
		
		if (!genParams.isInitialized()) {
			genParams.setInitialized(true);
		}
		
		// The column widths given to both two-segment renderers.
		int[] widths = new int[2];
		widths[0] = 0;
		widths[1] = 280;
		
		departmentSelector = new DepartmentSelector(application, sparams.getDepartments(), true);
		// Departments can be selected only at the level the server found, which is -1 when no
		// level is named for departments.
		departmentSelector.setAllowedLevelNo(sparams.getTreeSelectionLevel());
		
		departmentSelector.getDepartmentTreeCombo().setWidePopup(true);
		departmentSelector.getDepartmentTreeCombo().setPopupWidth(500);
		ComponentFactory.createFixedSizeComponent(260,22,departmentSelector.getDepartmentTreeCombo());
		panel.add(ComponentFactory.createFixedSizeLabel("Department", 100, 22, JLabel.RIGHT, false));
		panel.add(ComponentFactory.createLeftBox(departmentSelector.getDepartmentTreeCombo()));
		
		Vector<ElementItem> projectTypes = new Vector<ElementItem>(sparams.getProjectTypes().getElementItems());
		Element selectElement = new Element("");
		// A blank-id "<Select>" entry is inserted at index 0; setComponentStates treats index 0 as
		// no choice made.
		ElementItem selectItem = new ElementItem(selectElement, "  ");		
		selectItem.setElementItemDescription(application.getLocalName("<Select>"));
		projectTypes.add(0, selectItem);
		projectTypesComboBox = ComponentFactory.createFixedSizeComboBox(260, 22, projectTypes);
		MultiSegmentComboBoxRenderer projectTypesComboBoxRenderer = new MultiSegmentComboBoxRenderer(application, widths, projectTypesComboBox);
		projectTypesComboBoxRenderer.setImage(application.getImage(UIConstants.ELEMENT_SMALL));
		projectTypesComboBox.setRenderer(projectTypesComboBoxRenderer);
		projectTypesComboBox.setSelectedIndex(0);
		panel.add(ComponentFactory.createFixedSizeLabel(application.getLocalName("Project Type"), 140, 22, JLabel.RIGHT, false));
		panel.add(ComponentFactory.createLeftBox(projectTypesComboBox));
	
		Vector<ElementItem> fundingAvailability = new Vector<ElementItem>(sparams.getFundingAvailability().getElementItems());
		// A fresh placeholder item is made so the two combo lists do not share one instance.
		selectItem = new ElementItem(selectElement, "  ");
		selectItem.setElementItemDescription(application.getLocalName("<Select>"));
		fundingAvailability.add(0, selectItem);
		fundingAvailabilityComboBox = ComponentFactory.createFixedSizeComboBox(260, 22, fundingAvailability);
		MultiSegmentComboBoxRenderer fundingAvailabilityComboBoxRenderer = new MultiSegmentComboBoxRenderer(application, widths, fundingAvailabilityComboBox);
		fundingAvailabilityComboBoxRenderer.setImage(application.getImage(UIConstants.ELEMENT_SMALL));
		fundingAvailabilityComboBox.setRenderer(fundingAvailabilityComboBoxRenderer);
		fundingAvailabilityComboBox.setSelectedIndex(0);
		panel.add(ComponentFactory.createFixedSizeLabel(application.getLocalName("Funding Availability"), 140, 22, JLabel.RIGHT, false));
		panel.add(ComponentFactory.createLeftBox(fundingAvailabilityComboBox));
		
		legislatedCheckBox = ComponentFactory.createFixedSizeCheckBox(25,25,"");
		panel.add(ComponentFactory.createFixedSizeLabel(application.getLocalName("Legislated?"), 140, 22, JLabel.RIGHT, false));
		panel.add(ComponentFactory.createLeftBox(legislatedCheckBox));
		
		description = new LimitedTextField(0);
		description.setMaxChars(250);
		panel.add(ComponentFactory.createFixedSizeLabel("Description", 100, 22, JLabel.RIGHT, false));
		panel.add(ComponentFactory.createLeftBox(ComponentFactory.createFixedSizeComponent(350,22,description)));
		
		// Each row added one label and one control, so the row count is half the component count;
		// five rows means ten components.
		SpringUtilities.makeCompactGrid(panel, panel.getComponentCount()/2, 2, 2, 2, 2, 2);

		StateListener list = new StateListener();
		description.getDocument().addDocumentListener(list);
		departmentSelector.getDepartmentTreeCombo().addActionListener(list);
		projectTypesComboBox.addActionListener(list);
		fundingAvailabilityComboBox.addActionListener(list);
		legislatedCheckBox.addActionListener(list);
		// Runs once after the listeners are attached so the OK button reflects the initial state;
		// with an empty description, that state is disabled.
		setComponentStates();
		
		return panel;
	}
	
	@Override
	public CapitalProjectGenParams getProjectGenerateParams() {
		// set description, nodes etc		
    	String name = description.getText().trim();
        genParams.setProjectName(name);
    	
        // The server rejects a department whose node id is not exactly four characters long.
        genParams.setDepartment(departmentSelector.getSelectedItem());
		genParams.setProjectType((ElementItem)projectTypesComboBox.getSelectedItem());
		genParams.setFundingAvailability((ElementItem)fundingAvailabilityComboBox.getSelectedItem());
		genParams.setLegislated(legislatedCheckBox.isSelected());
        
        return genParams;
	}
	
	/**
	 * OK is re-enabled first and then disabled again if any check fails. An empty department tree
	 * also disables the department combo. OK needs a non-blank description, a department past
	 * index 0, and both other combos moved past their "<Select>" entry.
	 */
	private void setComponentStates() {
		okButton.setEnabled(true);
		// this may happen if there are no valid departments for the user
		if (departmentSelector.getTreeDiagram().getRowCount() == 0) {
			departmentSelector.getDepartmentTreeCombo().setEnabled(false);
			okButton.setEnabled(false);
		}
		if ((description.getText().trim().length() == 0) ||
			(departmentSelector.getSelectedItem() == null) || 
			(departmentSelector.getDepartmentTreeCombo().getSelectedIndex() == 0) ||
			(projectTypesComboBox.getSelectedItem() == null) ||
			(projectTypesComboBox.getSelectedIndex()==0) ||
			(fundingAvailabilityComboBox.getSelectedItem() == null) ||
			(fundingAvailabilityComboBox.getSelectedIndex()==0)) {
			okButton.setEnabled(false);
		}
	}
	
	/**
	 * Each text edit and each selection change re-runs setComponentStates, so the OK button always
	 * reflects the current entries.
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
