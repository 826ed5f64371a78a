/*
 * Builds the client dialog for a new capital project and gathers the user's choices for the
 * server. getProjectSetupPanel takes the setup object from the server and fills a department tree
 * selector, Function and Year combos and a description field. It wires them to a listener that
 * enables OK only when every choice is made. getProjectGenerateParams then copies the current
 * control values into one static FortSaskCapitalProjectGenParams, so it needs the panel to be
 * built first. The two server-side methods here return null.
 */
package com.zalvorio.AddIns.FortSask;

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
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/** 
 * Client-side UI component for setting up new capital project.
 */
public class
FortSaskCapitalProjectUI implements AddInCapitalProjectUI {
	
	/** Repository for parameters selected for capital project being created. */
	private static FortSaskCapitalProjectGenParams genParams = new FortSaskCapitalProjectGenParams();
	
	private Application application;
	private LimitedTextField description;
	private DepartmentSelector departmentSelector;
	private SearchableComboBox functionComboBox;
	private SearchableComboBox yearComboBox;
	private JButton okButton;
	
	/**
	 * {@inheritDoc}
	 */
	public JPanel getProjectSetupPanel(Application application, CapitalProjectUISetupParams uiSetupParameters, Element objectsElement, Mapping mapping, StdDialog stdDialog)	{
		this.application = application;
		int width=100;
		// create panel for project params
		JPanel gp = new JPanel(new SpringLayout());
		// A missing or foreign setup object leaves an empty panel with OK disabled. On this path
		// none of the control fields are created.
		if ((uiSetupParameters == null) || !(uiSetupParameters instanceof FortSaskCapitalProjectUISetupParams)) {
			stdDialog.getOkButton().setEnabled(false);
			return gp;
		}
		
		FortSaskCapitalProjectUISetupParams cuiparams = (FortSaskCapitalProjectUISetupParams) uiSetupParameters;
		
		this.okButton = stdDialog.getOkButton();

		//set object element for the project
		genParams.setProjectElement(new Element(objectsElement.getElementId()));
		// genParams is static and shared by every instance of this UI. The project element and
		// name are reset on each build, while earlier department, function and year values stay
		// until getProjectGenerateParams overwrites them.
		genParams.setProjectName("");
		
		// The initialized flag lives in the shared object, so these first-item defaults are set
		// only once per client process. getProjectGenerateParams later replaces them with the
		// combo selections.
		if (!genParams.isInitialized()) {
			// set function & year combos
			if (cuiparams.getFunction().getElementItems().size() > 0) {
				genParams.setFunction(cuiparams.getFunction().getElementItems().get(0));
			}
			
			if (cuiparams.getYear().getElementItems().size() > 0) {
				genParams.setYear(cuiparams.getYear().getElementItems().get(0));
			}
			
			genParams.setInitialized(true);
		}
		//department tree
 		departmentSelector = new DepartmentSelector(application, cuiparams.getTree());
		// Level 3 is the only department level that the server's getProjectElementItem accepts.
		departmentSelector.setAllowedLevelNo(3);

// Department
		gp.add(ComponentFactory.createFixedSizeLabel("Department",width,22,4,false));
		gp.add(ComponentFactory.createLeftBox(departmentSelector.getDepartmentTreeCombo()));		

		int[] widths = new int[2];
		widths[0] = 40;
		widths[1] = 200;
		
		 // related element combo, function
        Vector<ElementItem> relatedCategories = new Vector<ElementItem>(cuiparams.getFunction().getElementItems());
        // A leading item with a blank id and a localized <Select> description goes at index 0, and
        // index 0 is selected. setComponentStates treats index 0 as no choice made.
        ElementItem selectItem = new ElementItem(cuiparams.getFunction(), "     ");
        selectItem.setElementItemDescription(application.getLocalName("<Select>"));
        relatedCategories.add(0, selectItem);
        functionComboBox = ComponentFactory.createFixedSizeComboBox(250,22,relatedCategories);
        functionComboBox.setRenderer(new MultiSegmentComboBoxRenderer(application, widths, functionComboBox));
        functionComboBox.setSelectedIndex(0);

        gp.add(ComponentFactory.createFixedSizeLabel("Function",width,22,4,false));
        gp.add(ComponentFactory.createLeftBox(functionComboBox));

        // related element combo, year
        Vector<ElementItem> years = new Vector<ElementItem>(cuiparams.getYear().getElementItems());
        // The year combo follows the same pattern, with its own blank-id <Select> entry at index
        // 0.
        selectItem = new ElementItem(cuiparams.getYear(), "  ");
        selectItem.setElementItemDescription(application.getLocalName("<Select>"));
        years.add(0, selectItem);
        yearComboBox = ComponentFactory.createFixedSizeComboBox(250,22,years);
        yearComboBox.setRenderer(new MultiSegmentComboBoxRenderer(application, widths, yearComboBox));
        yearComboBox.setSelectedIndex(0);

        gp.add(ComponentFactory.createFixedSizeLabel("Year",width,22,4,false));
        gp.add(ComponentFactory.createLeftBox(yearComboBox));

// Description
		description = new LimitedTextField(0);
		// Text is capped at 250 characters. Blanks are trimmed when the text is read, so a
		// description of only spaces counts as empty.
		description.setMaxChars(250);
		gp.add(ComponentFactory.createFixedSizeLabel("Description",width,22,4,false));
		gp.add(ComponentFactory.createLeftBox(ComponentFactory.createFixedSizeComponent(350,22,description)));

 		// Four label-and-control pairs were added above, which gives the grid its 4 rows by 2
 		// columns.
 		SpringUtilities.makeCompactGrid(gp, 4, 2, // rows, cols
				2, 2, // initx, inity
				2, 2); // xpad, ypad
		
		// One listener serves all four controls, so any selection or text change re-runs
		// setComponentStates.
		StateListener list = new StateListener();
		departmentSelector.getDepartmentTreeCombo().addActionListener(list);
		functionComboBox.addActionListener(list);
		yearComboBox.addActionListener(list);
		description.getDocument().addDocumentListener(list);

		// Called once after all controls exist, so OK starts in the right state before the user
		// changes anything.
		setComponentStates();

		return gp;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public CapitalProjectGenParams getProjectGenerateParams() {
		// Reads the live control values on each call, writes them into the shared genParams and
		// returns that same object.
		String name = description.getText().trim();
		TreeNodeContainer division = departmentSelector.getSelectedItem();
		
		genParams.setProjectName(name);
		genParams.setDepartment(division);
		genParams.setFunction((ElementItem) functionComboBox.getSelectedItem());
		genParams.setYear((ElementItem) yearComboBox.getSelectedItem());
		
		return genParams;
	}

	private class StateListener implements ActionListener, DocumentListener {

		public void removeUpdate(DocumentEvent e) { setComponentStates(); }
		public void insertUpdate(DocumentEvent e) { setComponentStates(); }
		public void changedUpdate(DocumentEvent e) { setComponentStates(); }
		public void actionPerformed(ActionEvent e) { setComponentStates(); }
	}
	
/**
 * OK starts enabled and any failed rule turns it off. The rules are: the department tree is empty
 * (which also disables that combo), the trimmed description is empty, no department is chosen, or
 * the function or year combo is empty, has no selection or still shows <Select> at index 0.
 */
private void setComponentStates()
{
	okButton.setEnabled(true);
	if (departmentSelector.getTreeDiagram().getRowCount() == 0) {
		departmentSelector.getDepartmentTreeCombo().setEnabled(false);
		okButton.setEnabled(false);
	}
	
	if ((description.getText().trim().length() == 0) || (departmentSelector.getSelectedItem() == null)) {
		okButton.setEnabled(false);
	}
	
	if ((functionComboBox.getVector().size() == 0) || (functionComboBox.getSelectedItem() == null) ||
		(functionComboBox.getSelectedIndex() == 0))
	{
		okButton.setEnabled(false);
	}
	
	if ((yearComboBox.getVector().size() == 0) || (yearComboBox.getSelectedItem() == null) ||
		(yearComboBox.getSelectedIndex() == 0))
	{
		okButton.setEnabled(false);
	}
}

	/**
	 * {@inheritDoc}
	 */
	public CapitalProjectUISetupParams getProjectSetupParameters(Application application, CapitalProjectUISetupParams params)
	{
		// Setup parameters come from the server implementation, so the client side returns null
		// here, as getProjectElementItem does too.
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	public ElementItem getProjectElementItem(Application application, CapitalProjectGenParams params)
	{
		return null;
	}
}
