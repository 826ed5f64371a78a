/*
 * Builds the Swing form for a new capital project from the Norfolk setup params the server
 * supplies: a description field, function, location and manager tree selectors, and status and TCA
 * combo boxes. One listener reruns setComponentStates on every edit or selection, so the dialog's
 * OK button stays disabled until every field holds a real value. getProjectGenerateParams then
 * copies the choices into a static NorfolkCapitalProjectGenParams, which the server turns into a
 * saved project item.
 */
package com.zalvorio.AddIns.Norfolk;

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
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.TreeLevel;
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

public class NorfolkCapitalProjectUI implements AddInCapitalProjectUI {
	/**
	 * Static, so every instance fills and returns this one object. getProjectSetupPanel resets
	 * only its project element and name. The other fields keep the last values copied in until
	 * getProjectGenerateParams overwrites them.
	 */
	private static NorfolkCapitalProjectGenParams genParams = new NorfolkCapitalProjectGenParams();
    
    private Application application;
    private LimitedTextField description;
    private DepartmentSelector functionSelector;
    private DepartmentSelector locationSelector;
    private DepartmentSelector managerSelector;
    private SearchableComboBox statusComboBox;
    private SearchableComboBox tcaComboBox;
    private JButton okButton;
    /**
     * Routes every text edit in the description and every action on the five combo boxes to
     * setComponentStates.
     */
    private class StateListener implements ActionListener, DocumentListener {

		/* (non-Javadoc)
		 * @see javax.swing.event.DocumentListener#removeUpdate(javax.swing.event.DocumentEvent)
		 */
		public void removeUpdate(DocumentEvent e) {
            setComponentStates();
		}

		/* (non-Javadoc)
		 * @see javax.swing.event.DocumentListener#insertUpdate(javax.swing.event.DocumentEvent)
		 */
		public void insertUpdate(DocumentEvent e) {
            setComponentStates();
		}

		/* (non-Javadoc)
		 * @see javax.swing.event.DocumentListener#changedUpdate(javax.swing.event.DocumentEvent)
		 */
		public void changedUpdate(DocumentEvent e) {
            setComponentStates();
		}

		/* (non-Javadoc)
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		public void actionPerformed(ActionEvent e) {
            setComponentStates();
		}
    }
	/**
	 * For setup params of any other type it disables OK and returns an empty panel without
	 * creating the widgets. The other methods read those widgets, so they need a call here that
	 * got Norfolk params first.
	 */
	public JPanel getProjectSetupPanel(Application application,
			CapitalProjectUISetupParams params, Element projectElement, Mapping mapping, StdDialog dialog) {
		this.application = application;
		JPanel panel = new JPanel(new SpringLayout());
		if (!(params instanceof NorfolkCapitalProjectUISetupParams)) {
			dialog.getOkButton().setEnabled(false);
			return panel;
		}
		NorfolkCapitalProjectUISetupParams sparams = (NorfolkCapitalProjectUISetupParams)params;
		okButton = dialog.getOkButton();
		// Only a new Element holding the id is stored, and the server reloads that element's items
		// itself.
		genParams.setProjectElement(new Element(projectElement.getElementId()));
	    genParams.setProjectName("");
        if (!genParams.isInitialized()) {
        	genParams.setInitialized(true);
        }
        // Column widths for the two segments of each combo renderer.
        final int [] widths = {0, 280};
	    description = new LimitedTextField(0);
        description.setMaxChars(250);
		// Components go in label and field pairs, which makeCompactGrid relies on to lay them out
		// in two columns.
		panel.add(ComponentFactory.createFixedSizeLabel("Description", 
	    				100, 22, SwingConstants.RIGHT, false));
		panel.add(ComponentFactory.createLeftBox(ComponentFactory.createFixedSizeComponent(
				350, 22, description)));
        functionSelector = new DepartmentSelector(application, sparams.getFunctionTree(), false);
        // The allowed level is the function tree's level count, the same last level the server
        // requires for the function node.
        functionSelector.setAllowedLevelNo(sparams.getFunctionTree().getLevels().size());
        functionSelector.getDepartmentTreeCombo().setWidePopup(true);
        functionSelector.getDepartmentTreeCombo().setPopupWidth(500);
        functionSelector.getTreeDiagram().expandNodesToLevel(
        		new TreeLevel(sparams.getLocationTree(), 2));
        ComponentFactory.createFixedSizeComponent(260, 22, functionSelector.getDepartmentTreeCombo());
	    panel.add(ComponentFactory.createFixedSizeLabel("Function", 
				100, 22, SwingConstants.RIGHT, false));
		panel.add(ComponentFactory.createLeftBox(functionSelector.getDepartmentTreeCombo()));
        locationSelector = new DepartmentSelector(application, sparams.getLocationTree(), false);
        // Location uses a fixed level 3, not the location tree's level count.
        locationSelector.setAllowedLevelNo(3);
        locationSelector.getDepartmentTreeCombo().setWidePopup(true);
        locationSelector.getDepartmentTreeCombo().setPopupWidth(500);
        locationSelector.getTreeDiagram().expandNodesToLevel(
        		new TreeLevel(sparams.getLocationTree(), 2));
        ComponentFactory.createFixedSizeComponent(260, 22, locationSelector.getDepartmentTreeCombo());
	    panel.add(ComponentFactory.createFixedSizeLabel("Project Location", 
				100, 22, SwingConstants.RIGHT, false));
		panel.add(ComponentFactory.createLeftBox(locationSelector.getDepartmentTreeCombo()));
        managerSelector = new DepartmentSelector(application, sparams.getManagerTree(), false);
        managerSelector.setAllowedLevelNo(sparams.getManagerTree().getLevels().size());
        managerSelector.getDepartmentTreeCombo().setWidePopup(true);
        managerSelector.getDepartmentTreeCombo().setPopupWidth(500);
        locationSelector.getTreeDiagram().expandNodesToLevel(
        		new TreeLevel(sparams.getLocationTree(), 1));
        ComponentFactory.createFixedSizeComponent(260, 22, managerSelector.getDepartmentTreeCombo());
	    panel.add(ComponentFactory.createFixedSizeLabel("Project Manager", 
				100, 22, SwingConstants.RIGHT, false));
		panel.add(ComponentFactory.createLeftBox(managerSelector.getDepartmentTreeCombo()));
        // The items are copied into a new Vector, so inserting the <Select> entry leaves the list
        // in the setup params unchanged.
        Vector<ElementItem>  status = 
        	new Vector<ElementItem>(sparams.getProjectStatus().getElementItems());
        Element selectElement = new Element("");
        // The <Select> entry sits at index 0 with a blank element and an id of two spaces.
        // Selecting it at start makes the user pick, since setComponentStates treats index 0 as no
        // choice.
        ElementItem selectItem = new ElementItem(selectElement, "  ");
        selectItem.setElementItemDescription(application.getLocalName("<Select>"));
        status.insertElementAt(selectItem, 0);        
        statusComboBox = ComponentFactory.createFixedSizeComboBox(260, 22, status);
        MultiSegmentComboBoxRenderer statusComboBoxRenderer = 
        	new MultiSegmentComboBoxRenderer(application, widths, statusComboBox);
        statusComboBoxRenderer.setImage(application.getImage(UIConstants.ELEMENT_SMALL));
        statusComboBox.setRenderer(statusComboBoxRenderer);
        statusComboBox.setSelectedIndex(0);
	    panel.add(ComponentFactory.createFixedSizeLabel(
	    		application.getLocalName("Project Status"), 140, 22, SwingConstants.RIGHT, false));
		panel.add(ComponentFactory.createLeftBox(statusComboBox));
        Vector<ElementItem>  tca = 
        	new Vector<ElementItem>(sparams.getTcaRelated().getElementItems());
        // A separate <Select> item is made for the TCA list, sharing the same blank element.
        selectItem = new ElementItem(selectElement, "  ");
        selectItem.setElementItemDescription(application.getLocalName("<Select>"));
        tca.insertElementAt(selectItem, 0);
        tcaComboBox = ComponentFactory.createFixedSizeComboBox(260, 22, tca);
        MultiSegmentComboBoxRenderer tcaComboBoxRenderer = 
        	new MultiSegmentComboBoxRenderer(application, widths, tcaComboBox);
        tcaComboBoxRenderer.setImage(application.getImage(UIConstants.ELEMENT_SMALL));
        tcaComboBox.setRenderer(tcaComboBoxRenderer);
        tcaComboBox.setSelectedIndex(0);
	    panel.add(ComponentFactory.createFixedSizeLabel(
	    		application.getLocalName("Is project TCA related?"), 140, 22, SwingConstants.RIGHT, false));
		panel.add(ComponentFactory.createLeftBox(tcaComboBox));
		// Rows are half the component count, so six label and field pairs give six rows.
		SpringUtilities.makeCompactGrid(panel, panel.getComponentCount()/2, 2, 2, 2, 2, 2);
		StateListener list = new StateListener();
        description.getDocument().addDocumentListener(list);
        functionSelector.getDepartmentTreeCombo().addActionListener(list);
        locationSelector.getDepartmentTreeCombo().addActionListener(list);
        managerSelector.getDepartmentTreeCombo().addActionListener(list);
        statusComboBox.addActionListener(list);
        tcaComboBox.addActionListener(list);
        // The first run sets OK for the empty form, so it starts disabled.
        setComponentStates();
		return panel;
	}
	
	/**
	 * Returns null without using its arguments.
	 */
	public CapitalProjectUISetupParams getProjectSetupParameters(
			Application application, CapitalProjectUISetupParams params) {
		return null;
	}
	
	/**
	 * Returns null without using its arguments.
	 */
	public ElementItem getProjectElementItem(Application application,
			CapitalProjectGenParams params) {
		return null;
	}
	
	/**
	 * Reads the widgets made by getProjectSetupPanel, so it must follow a call that got Norfolk
	 * setup params. The name is trimmed, and both casts hold because the combo boxes were filled
	 * only with ElementItem values.
	 */
	public CapitalProjectGenParams getProjectGenerateParams() {
	    String name = description.getText().trim();
	    genParams.setProjectName(name);
	    genParams.setFunction(functionSelector.getSelectedItem());
	    genParams.setLocation(locationSelector.getSelectedItem());
	    genParams.setManager(managerSelector.getSelectedItem());
	    genParams.setStatus((ElementItem)statusComboBox.getSelectedItem());
	    genParams.setTcaRelated((ElementItem)tcaComboBox.getSelectedItem());
		return genParams;
	}
    /**
     * OK is switched on first, and each failed check turns it off, so it ends enabled only when
     * every check passes. An empty tree also disables its own combo box. Index 0 in any combo
     * counts as nothing chosen, and a description of only spaces counts as empty.
     */
    private void setComponentStates() {
        okButton.setEnabled(true);
        if (functionSelector.getTreeDiagram().getRowCount() == 0) {
            functionSelector.getDepartmentTreeCombo().setEnabled(false);
            okButton.setEnabled(false);
        }
        if (locationSelector.getTreeDiagram().getRowCount() == 0) {
            locationSelector.getDepartmentTreeCombo().setEnabled(false);
            okButton.setEnabled(false);
        }
        if (managerSelector.getTreeDiagram().getRowCount() == 0) {
            managerSelector.getDepartmentTreeCombo().setEnabled(false);
            okButton.setEnabled(false);
        }
		if (description.getText().trim().length() == 0 ||
                functionSelector.getSelectedItem() == null || 
                functionSelector.getDepartmentTreeCombo().getSelectedIndex() == 0 || 
                locationSelector.getSelectedItem() == null || 
                locationSelector.getDepartmentTreeCombo().getSelectedIndex() == 0 || 
                managerSelector.getSelectedItem() == null || 
                managerSelector.getDepartmentTreeCombo().getSelectedIndex() == 0 || 
                statusComboBox.getSelectedItem() == null ||
                statusComboBox.getSelectedIndex() == 0 ||
                tcaComboBox.getSelectedItem() == null ||
                tcaComboBox.getSelectedIndex() == 0)
            okButton.setEnabled(false);
    }
}
