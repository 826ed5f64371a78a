/*
 * Builds the client-side panel of the capital project dialog and turns the user's choices into
 * generate parameters for the server. getProjectSetupPanel must run first: it takes the tree
 * loaded by the server and lays out a level-3 department selector and a description field. It also
 * wires a listener that re-checks the dialog's OK button on every edit or selection.
 * getProjectGenerateParams then copies those two fields into the shared
 * SarniaCapitalProjectGenParams.
 */
package com.zalvorio.AddIns.Sarnia;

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
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class SarniaCapitalProjectUI implements AddInCapitalProjectUI {
	
	/**
	 * Static, so all instances of this class fill and return the same parameter object; a
	 * department from an earlier dialog stays in it until the next generate call replaces it.
	 */
	private static SarniaCapitalProjectGenParams genParams = new SarniaCapitalProjectGenParams();
	
	private Application application;
	private LimitedTextField description;
	private DepartmentSelector departmentSelector;
	private JButton okButton;
	private Tree capitalTree;

	public SarniaCapitalProjectUI() {

	}
	
	public JPanel getProjectSetupPanel(Application application, CapitalProjectUISetupParams sparamsIn, Element projectElement, Mapping mapping, StdDialog dialog) {
		
		this.application = application;
		
		JPanel bpanel = new JPanel(new SpringLayout());

		// Without the Sarnia setup type there is no tree to show, so the dialog gets an empty
		// panel with OK disabled.
		if(!(sparamsIn instanceof SarniaCapitalProjectUISetupParams)) {
			dialog.getOkButton().setEnabled(false);
			return bpanel;
		}
		
		SarniaCapitalProjectUISetupParams sparams = (SarniaCapitalProjectUISetupParams) sparamsIn;
		
		okButton = dialog.getOkButton();
		
		// Only the element id is copied into a fresh Element, and the name is cleared each time
		// the panel is built.
		genParams.setProjectElement(new Element(projectElement.getElementId()));
		genParams.setProjectName("");
		
		if(!genParams.isInitialized()) {
			genParams.setInitialized(true);
		}
		
		departmentSelector = new DepartmentSelector(application,sparams.getTree());
		departmentSelector.setAllowedLevelNo(3);
		departmentSelector.getTreeDiagram().expandAll();
        bpanel.add(ComponentFactory.createFixedSizeLabel("Department", 100, 22, 4, false));
        bpanel.add(ComponentFactory.createLeftBox(departmentSelector.getDepartmentTreeCombo()));
        
        description = new LimitedTextField(0);
        description.setMaxChars(250);
        bpanel.add(ComponentFactory.createFixedSizeLabel("Description", 100, 22, 4, false));
        bpanel.add(ComponentFactory.createLeftBox(ComponentFactory.createFixedSizeComponent(350, 22, description)));
        
        
        // Two rows of label and field in two columns, with 2-pixel offsets and padding.
        SpringUtilities.makeCompactGrid(bpanel,
                2, 2,        //rows, cols
                2, 2,        //initX, initY
                2, 2);       //xPad, yPad

        StateListener list = new StateListener();
        departmentSelector.getDepartmentTreeCombo().addActionListener(list);
        description.getDocument().addDocumentListener(list);
        
        // Runs once so that OK starts disabled until a department and a description are given.
        setComponentStates();
        
        return bpanel;
	}
	
    /**
     * Depends on fields set by getProjectSetupPanel; the description is trimmed before it becomes
     * the project name.
     */
    public CapitalProjectGenParams getProjectGenerateParams() {
        // Package up the data from the ui
		String name = description.getText().trim();
		TreeNodeContainer department = departmentSelector.getSelectedItem();
		
		genParams.setProjectName(name);
		genParams.setDepartment(department);
		
		return genParams;
    }

	/**
	 * Setup and item creation are done by the server class, so this and the next method return
	 * null.
	 */
	@Override
	public CapitalProjectUISetupParams getProjectSetupParameters(Application application,
			CapitalProjectUISetupParams sparams) {
		// don't need
		return null;
	}

	@Override
	public ElementItem getProjectElementItem(Application application, CapitalProjectGenParams generateParameters) {
		// don't need
		return null;
	}

	private class StateListener implements ActionListener, DocumentListener {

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

	/**
	 * OK is enabled first and then turned off when the department tree has no rows, the trimmed
	 * description is empty, or no department is selected; an empty tree also disables the
	 * department combo.
	 */
	private void setComponentStates() {
		okButton.setEnabled(true);
		
		if(departmentSelector.getTreeDiagram().getRowCount() == 0) {
			departmentSelector.getDepartmentTreeCombo().setEnabled(false);
			okButton.setEnabled(false);
		}
		if(description.getText().trim().length() == 0 || departmentSelector.getSelectedItem() == null) {
			okButton.setEnabled(false);
		}
	}
}
