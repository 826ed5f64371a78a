package com.zalvorio.AddIns.Brant;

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

public class BrantCapitalProjectUI implements AddInCapitalProjectUI 
{
	/**
	 * Static, so the same parameters object and its initialized flag are shared by all instances
	 * of this UI for the life of the client.
	 */
	private static BrantCapitalProjectGenParams genParams = new BrantCapitalProjectGenParams();

	private Application application;	
	private LimitedTextField description;

	private DepartmentSelector departmentSelector; 			// Selects a primary node from model containing departments
	private SearchableComboBox departmentComboBox; 			// Selects department element item from element 
	private SearchableComboBox projectManagerComboBox; 		// Selects project manager element item from element 
	private SearchableComboBox	fundingSourceComboBox; 		// Selects proposed funding source from element

	private JButton okButton;
	
	
	/**
	 * Initiated from the UI once getProjectSetupParameters has been called on
	 * this class. Returns a JPanel which will be added to the Dialog Box originating 
	 * from the Generate Project Option in Capital Admin
	 */
	
	public JPanel getProjectSetupPanel(
			Application application,
			CapitalProjectUISetupParams parameterObject, 
			Element fixedElement,
			Mapping myMapping, 
			StdDialog myDialog) 
	{
		this.application = application;
		JPanel myPanel = new JPanel(new SpringLayout());		
		
		//Check to see if the fieldsetup object passed in contains the objects instances we are looking for
		//if not return an empty panel and disable the OK button
		if(!(parameterObject instanceof BrantCapitalProjectUISetupParams))
		{
			myDialog.getOkButton().setEnabled(false);			
			return myPanel;		
		}
		
		//Cast the object retrieved to the correct class
		BrantCapitalProjectUISetupParams fcpusp = (BrantCapitalProjectUISetupParams) parameterObject;
				
		//obtain a reference to the OK Button so that we can change it's enabled state.
		okButton = myDialog.getOkButton();
		
		//Set the project element the new item will belong to
		genParams.setProjectElement(new Element(fixedElement.getElementId()));
		// The name is cleared on every opening, while the department and manager defaults are kept
		// by the initialized flag.
		genParams.setProjectName("");
		
		//on first time it is accessed the dialog default values are set from the Element Items of the
		//models that are in existing in the datasource.
		if (!genParams.isInitialized()) 
		{		
			// An empty element leaves the placeholder in place instead of failing on get(0).
			if (fcpusp.getDepartment().getElementItems().size() > 0) 
			{
				genParams.setDepartment(fcpusp.getDepartment().getElementItems().get(0));
			}
			if (fcpusp.getProjectManager().getElementItems().size() > 0) 
			{
				genParams.setProjectManager(fcpusp.getProjectManager().getElementItems().get(0));
			}
						
			genParams.setInitialized(true);
		}

		// Department items
		departmentSelector = new DepartmentSelector(application, fcpusp.getTree());
		// Restricting the selector to level 3 matches the server, which rejects any other level.
		departmentSelector.setAllowedLevelNo(3); // Only level 3 nodes can be selected

		myPanel.add(ComponentFactory.createFixedSizeLabel("Division", 140, 22, 4, false));
		myPanel.add(ComponentFactory.createLeftBox(departmentSelector.getDepartmentTreeCombo()));		
		
		int[] columnSizes = {0, 200};
					
		// Select Department Element
		Vector<ElementItem> items = new Vector<ElementItem>(fcpusp.getDepartment().getElementItems());
		// A blank "<Select>" entry is put at index 0; setComponentStates keeps OK disabled while
		// index 0 is selected.
		ElementItem item = new ElementItem(fcpusp.getDepartment(), "   ");
		item.setElementItemDescription(application.getLocalName("<Select>"));
		items.add(0, item);
	
		//Add the department elements retrieved
		departmentComboBox = ComponentFactory.createFixedSizeComboBox(250, 22, items);
		departmentComboBox.setRenderer(new MultiSegmentComboBoxRenderer(application, columnSizes, departmentComboBox));
		// Starts at "<Select>", so the stored default is not preselected and the user must pick a
		// value.
		departmentComboBox.setSelectedIndex(0);

		myPanel.add(ComponentFactory.createFixedSizeLabel("Project Code", 140, 22, 4, false));
		myPanel.add(ComponentFactory.createLeftBox(departmentComboBox));
		
		// Select Manager Element
		items = new Vector<ElementItem>(fcpusp.getProjectManager().getElementItems());
		item = new ElementItem(fcpusp.getProjectManager(), "  ");
		item.setElementItemDescription(application.getLocalName("<Select>"));
		items.add(0, item);
		
		//add the element Items retrieved 
		projectManagerComboBox = ComponentFactory.createFixedSizeComboBox(250, 22, items);
		projectManagerComboBox.setRenderer(new MultiSegmentComboBoxRenderer(application, columnSizes, projectManagerComboBox));			
		projectManagerComboBox.setSelectedIndex(0);
		
		myPanel.add(ComponentFactory.createFixedSizeLabel("Project Manager", 140, 22, 4, false));
		myPanel.add(ComponentFactory.createLeftBox(projectManagerComboBox));
		
		//Select Funding Source Element		
		items = new Vector<ElementItem>(fcpusp.getFundingSource().getElementItems());
		item = new ElementItem(fcpusp.getFundingSource(), "  ");
		item.setElementItemDescription(application.getLocalName("<Select>"));
		items.add(0, item);
		
		//add the element items retrieved
		fundingSourceComboBox = ComponentFactory.createFixedSizeComboBox(250, 22, items);
		fundingSourceComboBox.setRenderer(new MultiSegmentComboBoxRenderer(application, columnSizes, fundingSourceComboBox));			
		fundingSourceComboBox.setSelectedIndex(0);
		
		myPanel.add(ComponentFactory.createFixedSizeLabel("Proposed Funding Source", 140, 22, 4, false));
		myPanel.add(ComponentFactory.createLeftBox(fundingSourceComboBox));
		
		// Description
		description = new LimitedTextField(0);			
		description.setMaxChars(250);
		myPanel.add(ComponentFactory.createFixedSizeLabel("Description", 140, 22, 4, false));
		myPanel.add(ComponentFactory.createLeftBox(ComponentFactory.createFixedSizeComponent(350, 22, description)));		
		
		// Lay out the label/control pairs
		SpringUtilities.makeCompactGrid(myPanel, 5, 2, 2, 2, 2, 2);
		
		// Listeners
		StateListener sl = new StateListener();
		departmentSelector.getDepartmentTreeCombo().addActionListener(sl);
		departmentComboBox.addActionListener(sl);
		projectManagerComboBox.addActionListener(sl);
		fundingSourceComboBox.addActionListener(sl);
		description.getDocument().addDocumentListener(sl);
		
		// Initial states
		setComponentStates();
		
		return myPanel;
	}
	
	//Return the CapitalProjectGenParams object from this so that it can then be passed back 
	//to the Class invoked on the Server side (BrantCapitalProjectServer)so that the 
	//project element item can be created.
	public CapitalProjectGenParams getProjectGenerateParams() {

		// The description is trimmed here and also when checking it in setComponentStates, so a
		// name of only spaces is never sent.
		String sDescription = description.getText().trim();
		TreeNodeContainer tnc = departmentSelector.getSelectedItem();
		
		genParams.setProjectName(sDescription);
		genParams.setDivision(tnc);
		// The combos can return the index 0 "<Select>" item, but OK is disabled while it is
		// selected.
		genParams.setDepartment((ElementItem)departmentComboBox.getSelectedItem());
		genParams.setProjectManager((ElementItem)projectManagerComboBox.getSelectedItem());
		genParams.setFundingSource((ElementItem)fundingSourceComboBox.getSelectedItem());	
	
		return genParams;
	}
	
	//monitor and refresh the state of the controls and buttons on the UI.	
	private void setComponentStates() 
	{		
		
		//check for the presence of the primary node from the model, if absent disable the OK button
		okButton.setEnabled(true);
		// An empty organization tree disables the selector itself as well, since nothing in it can
		// be chosen.
		if (departmentSelector.getTreeDiagram().getRowCount() == 0) 
		{
			departmentSelector.getDepartmentTreeCombo().setEnabled(false);
			okButton.setEnabled(false);
		}
		
		//Disable OK Button if no description entered or tree node selected
		if(description.getText().trim().length() == 0 || departmentSelector.getSelectedItem() == null) 
		{
			okButton.setEnabled(false);
		}
		
		//disable OK button if department, project manager or proposed funding source element has
		//not been selected.
		if(departmentComboBox.getVector().size() == 0 || departmentComboBox.getSelectedItem() == null || departmentComboBox.getSelectedIndex() == 0) 
		{
			okButton.setEnabled(false);
		}
		
		if(projectManagerComboBox.getVector().size() == 0 || projectManagerComboBox.getSelectedItem() == null || projectManagerComboBox.getSelectedIndex() == 0) 
		{
			okButton.setEnabled(false);
		}		

		if(fundingSourceComboBox.getVector().size() == 0 || fundingSourceComboBox.getSelectedItem() == null || fundingSourceComboBox.getSelectedIndex() == 0) 
		{
			okButton.setEnabled(false);
		}
	}

	/**
	 * Every edit and selection change goes through one listener that rechecks the whole form.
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
	
	
	public CapitalProjectUISetupParams getProjectSetupParameters(
			Application application,CapitalProjectUISetupParams parameterObject) 
	{
		
		//The setup parameters are provided by BrantCapitalProjectServer;
		//this method only exists because the interface requires it.
		return null;
	}
	
	
	public  ElementItem getProjectElementItem(Application application, CapitalProjectGenParams parameterObject) 
	{
		//The project element item is created by BrantCapitalProjectServer;
		//this method only exists because the interface requires it.
		return null;
	}	
}
