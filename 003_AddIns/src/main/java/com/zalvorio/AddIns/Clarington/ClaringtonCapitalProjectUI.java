/*
 * Client-side Swing panel for creating a capital project. It offers department, sub-department and
 * classification combo boxes filled from the server's setup params, plus a five-digit project
 * number, a description, and a label showing the combined ID. Every combo action or text edit runs
 * setComponentStates, which copies the inputs into the shared gen params through
 * getProjectGenerateParams, refreshes the ID label, and enables OK only when all inputs are
 * filled. The gen params object is static, so a panel built later preselects the earlier combo
 * choices.
 */
package com.zalvorio.AddIns.Clarington;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInCapitalProjectUI;
import com.zalvorio.Client.UIComponents.ComboBox.ElementItemComboDisplay;
import com.zalvorio.Client.UIComponents.ComboBox.MultiSegmentComboBoxRenderer;
import com.zalvorio.Client.UIComponents.ComboBox.SearchableComboBox;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.zalvorio.Client.UIComponents.Text.DecimalField;
import com.zalvorio.Client.UIComponents.Text.LimitedTextField;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectGenParams;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectUISetupParams;
import com.zalvorio.ClientServer.Data.CapitalPlan.SystemAdmin.Mapping;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.DecimalFormat;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ClaringtonCapitalProjectUI implements AddInCapitalProjectUI 
{
	/**
	 * Static and shared by all instances: it keeps the last selections between dialogs and is the
	 * object handed back to the caller.
	 */
	private static ClaringtonCapitalProjectGenParams genParams = new ClaringtonCapitalProjectGenParams();
	
	private Application			application;
	private SearchableComboBox 	departmentComboBox;
	private SearchableComboBox 	subDepartmentComboBox;
	private SearchableComboBox 	classificationComboBox;
	private LimitedTextField 	description;
	private DecimalField 		projectID;
	private JLabel				fullProjectID;
	
	private JButton okButton;
	
	public JPanel getProjectSetupPanel(Application application, CapitalProjectUISetupParams params, Element projectElement, Mapping mapping, StdDialog dialog) 
	{
		this.application = application;
		
		JPanel panel = new JPanel(new SpringLayout());
		
		// With foreign params, OK is disabled and an empty panel is returned. None of the input
		// fields or listeners are created on this path.
		if(!(params instanceof ClaringtonCapitalProjectUISetupParams)) {
			dialog.getOkButton().setEnabled(false);
			return panel;
		}
		
		ClaringtonCapitalProjectUISetupParams sparams = (ClaringtonCapitalProjectUISetupParams)params;
		
		// The dialog's OK button is kept so setComponentStates can toggle it on every change.
		okButton = dialog.getOkButton();
		
		// Name and number are reset for each new panel, while the combo selections below are
		// restored from the previous run.
		genParams.setProjectName("");
		genParams.setProjectID("00000");

		// These widths are used only by the classification renderer; the department and
		// sub-department renderers use their own 35/240 segments.
		int[] widths = new int[2];
		
		// department
		widths[0] = 0;
		widths[1] = 200;
		// The Vector copy lets the select entry be inserted at index 0 without altering the setup
		// element's own item list.
		Vector<ElementItem> departments = new Vector<ElementItem>(sparams.getDepartment().getElementItems());
		Element selectElement = new Element("");
		selectElement.setMaxLength(0);
		// This entry is built on an empty-named element with a two-space key and shows the
		// localised "<Select>". Index 0 is treated as "nothing chosen" by setComponentStates.
		ElementItem selectItem = new ElementItem(selectElement, "  ");
		selectItem.setElementItemDescription(application.getLocalName("<Select>"));
		departments.add(0, selectItem);
		// Finds the previous department in the list; the select entry at 0 shifts every real item
		// up by one.
		int index = departments.indexOf(genParams.getDepartment());
		
		//department
		departmentComboBox = ComponentFactory.createFixedSizeComboBox(280, 22, new Vector(ElementItemComboDisplay.wrap(application, departments)));
		// Items are wrapped in ElementItemComboDisplay, so getProjectGenerateParams must unwrap
		// the selection with getElementItem.
		MultiSegmentComboBoxRenderer cbr = new MultiSegmentComboBoxRenderer(application, new int[] { 35, 240 }, departmentComboBox);
		departmentComboBox.setRenderer(cbr);
		// The previous choice is restored only after genParams has been marked initialized;
		// otherwise the select entry is shown.
		departmentComboBox.setSelectedIndex( index >= 0 && genParams.isInitialized() ? index : 0);
		departmentComboBox.setMaximumRowCount(20);
		// add to panel
		panel.add(ComponentFactory.createFixedSizeLabel(application.getLocalName("Department"), 140, 22, SwingConstants.RIGHT, false));
		panel.add(ComponentFactory.createLeftBox(departmentComboBox));

		// sub-department
		Vector<ElementItem> subDepartments = new Vector<ElementItem>(sparams.getSubDepartment().getElementItems());
		selectItem = new ElementItem(selectElement, "  ");
		selectItem.setElementItemDescription(application.getLocalName("<Select>"));
		subDepartments.add(0, selectItem);
		index = subDepartments.indexOf(genParams.getSubDepartment());	
		subDepartmentComboBox = ComponentFactory.createFixedSizeComboBox(280, 22, new Vector(ElementItemComboDisplay.wrap(application, subDepartments)));
		MultiSegmentComboBoxRenderer cbr1 = new MultiSegmentComboBoxRenderer(application, new int[] { 35, 240 }, subDepartmentComboBox);
		subDepartmentComboBox.setRenderer(cbr1);
		subDepartmentComboBox.setSelectedIndex( index >= 0 && genParams.isInitialized() ? index : 0);
		subDepartmentComboBox.setMaximumRowCount(20);
		// add to panel
		panel.add(ComponentFactory.createFixedSizeLabel(application.getLocalName("Sub-Department"), 140, 22, SwingConstants.RIGHT, false));
		panel.add(ComponentFactory.createLeftBox(subDepartmentComboBox));
		
		// classification
		Vector<ElementItem> classifications = new Vector<ElementItem>(sparams.getClassification().getElementItems());
		selectItem = new ElementItem(selectElement, "  ");
		selectItem.setElementItemDescription(application.getLocalName("<Select>"));
		classifications.add(0, selectItem);
		index = classifications.indexOf(genParams.getClassification());	
		// Unlike the two combos above, the classification list holds raw ElementItems, which is
		// why getProjectGenerateParams casts its selection directly to ElementItem.
		classificationComboBox = ComponentFactory.createFixedSizeComboBox(280, 22, classifications);
		MultiSegmentComboBoxRenderer classificationComboBoxRenderer = new MultiSegmentComboBoxRenderer(application, widths, classificationComboBox);
		classificationComboBoxRenderer.setImage(application.getImage(UIConstants.ELEMENT_SMALL));
		classificationComboBox.setRenderer(classificationComboBoxRenderer);
		classificationComboBox.setSelectedIndex( index >= 0 && genParams.isInitialized() ? index : 0);
		//add to panel
		panel.add(ComponentFactory.createFixedSizeLabel(application.getLocalName("Project Classification"), 140, 22, SwingConstants.RIGHT, false));
		panel.add(ComponentFactory.createLeftBox(classificationComboBox));

		// project ID
		projectID = new DecimalField(0.0, 5, new DecimalFormat("00000"), 0.0, 99999.0);
		projectID.setHorizontalAlignment(SwingConstants.LEFT);
		projectID.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
				projectID.selectAll();
			}
			
			// When focus is lost, the number is normalised to five characters: "42" becomes
			// "00042" and "1234567" becomes "12345". An empty field stays empty, so the OK check
			// still reports the number as missing.
			public void focusLost(FocusEvent e) {
				String id = projectID.getTextFull();
				if(id.length() != 0) {	// do not zero-pad empty ids
					if(id.length() > 5) {
						id = id.substring(0, 5);
					}
					if(id.length() < 5) {
						id = CommonUtilities.lpad(id, "0", 5);
					}
					projectID.setText(id);
				}
			}
		});
		// add to panel
		panel.add(ComponentFactory.createFixedSizeLabel("Project Number", 140, 22, SwingConstants.RIGHT, false));
		panel.add(ComponentFactory.createLeftBox(ComponentFactory.createFixedSizeComponent(50, 22, projectID)));
		
		// description
		description = new LimitedTextField(0);
		// The description is capped at 250 characters.
		description.setMaxChars(250);
		panel.add(ComponentFactory.createFixedSizeLabel("Project Description", 140, 22, SwingConstants.RIGHT, false));
		panel.add(ComponentFactory.createLeftBox(ComponentFactory.createFixedSizeComponent(400, 22, description)));

		// full project ID
		panel.add(ComponentFactory.createFixedSizeLabel("Project ID", 140, 22, SwingConstants.RIGHT, false));
		fullProjectID = ComponentFactory.createFixedSizeLabel("", 140, 22, SwingConstants.LEFT, false);
		panel.add(ComponentFactory.createLeftBox(ComponentFactory.createFixedSizeComponent(400, 22, fullProjectID)));

		// Each row was added as a label plus a field, so half the component count gives the number
		// of grid rows: six here.
		SpringUtilities.makeCompactGrid(panel, panel.getComponentCount() / 2, 2, 2, 2, 2, 2);
		
		// A single listener covers all five inputs, so any change re-runs the full validation.
		StateListener list = new StateListener();
		departmentComboBox.addActionListener(list);
		subDepartmentComboBox.addActionListener(list);
		classificationComboBox.addActionListener(list);
		projectID.getDocument().addDocumentListener(list);
		description.getDocument().addDocumentListener(list);
		// Runs once before display, so OK starts disabled until every input is valid.
		setComponentStates();
			
		return panel;
	}
	
	/**
	 * Every document edit and combo action ends in setComponentStates; no event type is handled
	 * differently.
	 */
	private class StateListener implements ActionListener, DocumentListener 
	{
		public void removeUpdate(DocumentEvent e) { setComponentStates(); }
		public void insertUpdate(DocumentEvent e) { setComponentStates(); }
		public void changedUpdate(DocumentEvent e) { setComponentStates(); }
		public void actionPerformed(ActionEvent e) { setComponentStates(); }
	}

	/**
	 * Copies the current inputs into the static genParams and returns that same instance each
	 * time. Setting initialized lets the next panel preselect these combo choices.
	 */
	public CapitalProjectGenParams getProjectGenerateParams() {
		
		String name = description.getText().trim();
		genParams.setProjectName(name);
		genParams.setProjectID(projectID.getTextFull());
		genParams.setDepartment(((ElementItemComboDisplay)departmentComboBox.getSelectedItem()).getElementItem());
		genParams.setSubDepartment(((ElementItemComboDisplay)subDepartmentComboBox.getSelectedItem()).getElementItem());
		genParams.setClassification((ElementItem)classificationComboBox.getSelectedItem());
		
		genParams.setInitialized(true);
		return genParams;
	}
	
	private void setComponentStates() {
		
		// OK is enabled first and disabled by the first failing check, so it stays on only when
		// every check below passes.
		okButton.setEnabled(true);
		
		// get project ID
		getProjectGenerateParams();
		// The label shows the masked full ID that genParams builds from the values just copied in,
		// so it updates as the user types.
		fullProjectID.setText(genParams.getFullProjectIDMasked());
		
		if(description.getText().trim().length() == 0) {
			okButton.setEnabled(false);
			return;
		}
		
		// The number must be exactly five characters; the focus-lost padding supplies this once
		// the user leaves the field.
		if(projectID.getTextFull().trim().length() != 5) {
			okButton.setEnabled(false);
			return;
		}

		// Index 0 is the inserted select entry, so leaving it selected counts as no department
		// chosen; the same rule applies to the next two combos.
		if((departmentComboBox.getVector().size() < 1) || (departmentComboBox.getSelectedItem() == null) || (departmentComboBox.getSelectedIndex() == 0)) {
			okButton.setEnabled(false);
			return;
		}
		
		if((subDepartmentComboBox.getVector().size() < 1) || (subDepartmentComboBox.getSelectedItem() == null) || (subDepartmentComboBox.getSelectedIndex() == 0)) {
			okButton.setEnabled(false);
			return;
		}
		
		if((classificationComboBox.getVector().size() < 1) || (classificationComboBox.getSelectedItem() == null) || (classificationComboBox.getSelectedIndex() == 0)) {
			okButton.setEnabled(false);
			return;
		}
	}

	/**
	 * This client-side overload returns null; the setup data comes from the server implementation.
	 */
	public CapitalProjectUISetupParams getProjectSetupParameters(Application application, CapitalProjectUISetupParams params) {
		return null;
	}

	/**
	 * This client-side overload returns null; the element item is created by the server
	 * implementation.
	 */
	public ElementItem getProjectElementItem(Application application, CapitalProjectGenParams params) {
		return null;
	}
}
