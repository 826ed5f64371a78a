/*
 * Builds the client-side Swing panel for entering a demo request. It also turns the user's choices
 * into generation parameters for the server. getRequestSetupPanel builds the department and year
 * tree selectors, two "<Select>"-led combo boxes and a description field from the setup parameters
 * loaded by the server. One listener re-runs setComponentStates on every change, so OK is enabled
 * only once every field is filled in. getRequestGenerateParams must follow a successful setup
 * call, because it reads the components that call creates.
 */
package com.zalvorio.AddIns.Demo;

import com.zalvorio.AddIns.Common.DepartmentSelector;
import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInPlanRequestUI;
import com.zalvorio.Client.UIComponents.ComboBox.MultiSegmentComboBoxRenderer;
import com.zalvorio.Client.UIComponents.ComboBox.SearchableComboBox;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.zalvorio.Client.UIComponents.Text.LimitedTextField;
import com.zalvorio.ClientServer.Data.CapitalPlan.SystemAdmin.Mapping;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;
import com.zalvorio.ClientServer.Data.Requests.RequestAdmin.RequestGenParams;
import com.zalvorio.ClientServer.Data.Requests.RequestAdmin.RequestUISetupParams;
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

public class DemoPlanRequestUI implements AddInPlanRequestUI  
	{
	//shared across all runs of this panel
	private static DemoPlanRequestGenParams genParams = new DemoPlanRequestGenParams(); 
	
	private Application application;
	private LimitedTextField description;
	private DepartmentSelector departmentSelector;
	private DepartmentSelector yearSelector;
	private SearchableComboBox requestDriverComboBox;
	private SearchableComboBox requestTypeComboBox;
	private JButton okButton;
	
	/**
	 * One listener covers both combo-box actions and text edits in the description, so any input
	 * change re-checks the OK button.
	 */
	private class StateListener implements ActionListener, DocumentListener
		{
		public void removeUpdate(DocumentEvent e) {setComponentStates();}
		public void insertUpdate(DocumentEvent e) {setComponentStates();}
		public void changedUpdate(DocumentEvent e) {setComponentStates();}

		public void actionPerformed(ActionEvent e) {setComponentStates();}
		}
	
	public JPanel getRequestSetupPanel(Application application, RequestUISetupParams params, Element projectElement, Mapping mapping, StdDialog dialog) 
		{
		this.application = application;
		JPanel panel = new JPanel(new SpringLayout());
		// With setup parameters of another type, no fields are built and OK stays disabled, so the
		// dialog cannot submit.
		if(!(params instanceof DemoPlanRequestUISetupParams))
			{
			dialog.getOkButton().setEnabled(false);
			return panel;
			}
		
		DemoPlanRequestUISetupParams sparams = (DemoPlanRequestUISetupParams)params;

		okButton = dialog.getOkButton();

		// A new Element with only the project element's ID is stored, and the name is reset so
		// text from an earlier panel does not carry over.
		genParams.setProjectElement(new Element(projectElement.getElementId()));
		genParams.setProjectName("");

		if(!genParams.isInitialized())
			{
			genParams.setInitialized(true);
			}


		departmentSelector = new DepartmentSelector(application, sparams.getTree());
		// Levels 3 and 1 match the levels the server requires, so any other node it receives makes
		// it return null.
		departmentSelector.setAllowedLevelNo(3);
		panel.add(ComponentFactory.createFixedSizeLabel("Department", 110, 22, SwingConstants.RIGHT, false));
		panel.add(ComponentFactory.createLeftBox(departmentSelector.getDepartmentTreeCombo()));

		yearSelector = new DepartmentSelector(application, sparams.getYearTree());
		yearSelector.setAllowedLevelNo(1);
		panel.add(ComponentFactory.createFixedSizeLabel("Start Year", 110, 22, SwingConstants.RIGHT, false));
		panel.add(ComponentFactory.createLeftBox(yearSelector.getDepartmentTreeCombo()));

		// Column widths for the two segments each combo row is drawn in.
		int[] widths = new int[2];
		widths[0] = 40;
		widths[1] = 200;
		
		Vector<ElementItem> requestDrivers = new Vector<ElementItem>(sparams.getRequestDriver().getElementItems());
		// A "<Select>" entry is put at index 0 and shown first. setComponentStates treats index 0
		// as no choice, so the user must pick a real item.
		ElementItem selectItem = new ElementItem(sparams.getRequestDriver(),"  ");
		selectItem.setElementItemDescription(application.getLocalName("<Select>"));
		requestDrivers.add(0, selectItem);
		
		requestDriverComboBox = ComponentFactory.createFixedSizeComboBox(250, 22, requestDrivers);
		requestDriverComboBox.setRenderer(new MultiSegmentComboBoxRenderer(application, widths, requestDriverComboBox));
		requestDriverComboBox.setSelectedIndex(0);
		panel.add(ComponentFactory.createFixedSizeLabel("Request Driver", 110, 22, SwingConstants.RIGHT, false));
		panel.add(ComponentFactory.createLeftBox(requestDriverComboBox));

		Vector<ElementItem> requestTypes = new Vector<ElementItem>(sparams.getRequestType().getElementItems());
		selectItem = new ElementItem(sparams.getRequestType(),"  ");
		selectItem.setElementItemDescription(application.getLocalName("<Select>"));
		requestTypes.add(0, selectItem);

		requestTypeComboBox = ComponentFactory.createFixedSizeComboBox(250, 22, requestTypes);
		requestTypeComboBox.setRenderer(new MultiSegmentComboBoxRenderer(application, widths, requestTypeComboBox));
		requestTypeComboBox.setSelectedIndex(0);
		panel.add(ComponentFactory.createFixedSizeLabel("Request Type", 110, 22, SwingConstants.RIGHT, false));
		panel.add(ComponentFactory.createLeftBox(requestTypeComboBox));

		
		description = new LimitedTextField(0);
		description.setMaxChars(250);
		panel.add(ComponentFactory.createFixedSizeLabel("Description", 110, 22, SwingConstants.RIGHT, false));
		panel.add(ComponentFactory.createLeftBox(ComponentFactory.createFixedSizeComponent(350, 22, description)));

		// The grid is 5 rows by 2 columns, one row per label and field pair added above; adding or
		// removing a pair means changing the row count.
		SpringUtilities.makeCompactGrid(panel, 5, 2, 2, 2, 2, 2);
		
		StateListener list = new StateListener(); 
		departmentSelector.getDepartmentTreeCombo().addActionListener(list);
		yearSelector.getDepartmentTreeCombo().addActionListener(list);
		requestDriverComboBox.addActionListener(list);
		requestTypeComboBox.addActionListener(list);
		description.getDocument().addDocumentListener(list);
		
		// Sets the OK button's state right away, since no listener has fired yet and the fields
		// start empty.
		setComponentStates();
		return panel;
		}
	
	
	public RequestGenParams getRequestGenerateParams() 
		{
		// Only the trimmed description is stored, so leading and trailing spaces never reach the
		// item description.
		String name = description.getText().trim();
		TreeNodeContainer division = departmentSelector.getSelectedItem();

		genParams.setProjectName(name);
		genParams.setDivision(division);
		genParams.setRequestDriver((ElementItem)requestDriverComboBox.getSelectedItem());
		genParams.setRequestType((ElementItem)requestTypeComboBox.getSelectedItem());
		genParams.setYear(yearSelector.getSelectedItem());

		return genParams;
		}


	private void setComponentStates()
		{
		// OK starts enabled and each failed check below turns it off, so it stays on only if every
		// check passes.
		okButton.setEnabled(true);


		// A tree with no rows leaves nothing to select, so its combo box is also disabled.
		if(departmentSelector.getTreeDiagram().getRowCount()==0)
			{
			departmentSelector.getDepartmentTreeCombo().setEnabled(false);
			okButton.setEnabled(false);
			}

		if(yearSelector.getTreeDiagram().getRowCount()==0)
			{
			yearSelector.getDepartmentTreeCombo().setEnabled(false);
			okButton.setEnabled(false);
			}
		
		// Index 0 is the "<Select>" entry, so leaving it selected counts as no choice.
		if(requestDriverComboBox.getVector().size()==0 || requestDriverComboBox.getSelectedItem()==null || requestDriverComboBox.getSelectedIndex()==0)
			okButton.setEnabled(false);

		if(requestTypeComboBox.getVector().size()==0 || requestTypeComboBox.getSelectedItem()==null || requestTypeComboBox.getSelectedIndex()==0)
			okButton.setEnabled(false);

		// Both the department and the year selection are required to be non-null.
		if(description.getText().trim().length()==0 || departmentSelector.getSelectedItem()==null || yearSelector.getSelectedItem()==null)
			okButton.setEnabled(false);
		}
	@Override
	public RequestUISetupParams getRequestSetupParameters(Application application, RequestUISetupParams projectSetupParams) 
		{
		return null;
		}
	@Override
	public ElementItem getRequestElementItem(Application application, RequestGenParams params) {
		return null;
	}
	}
