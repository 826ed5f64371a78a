/*
 * Client panel for the police salary plan actions. A radio button group lists the five actions,
 * and getRunTimeParams turns the selected button's index into the operation type of a new
 * SPPoliceParameters, asking for confirmation before the delete action. After the server runs,
 * afterExecute reloads the salary plan model so the screen shows the procedure's changes. The
 * panel is built on first request and cached, and getRunTimeParams relies on getUIPanel having
 * already filled options.
 */
package com.zalvorio.AddIns.ROW.SalaryPlanPolice;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.ComponentState;
import com.zalvorio.Client.Modules.Salary.Common.DeletionMessagePanel;
import com.zalvorio.Client.Modules.Salary.SalaryPlan.OperationComponent.SPOperationUI;
import com.zalvorio.Client.Modules.Salary.SalaryPlan.OperationComponent.SPOperationUIStd;
import com.zalvorio.Client.Modules.Salary.SalaryPlanDataModel;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperation;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationParameters;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationStatus;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class SPPoliceUI extends SPOperationUIStd {  
	/**
	 * Built once by getUIPanel and returned on later calls.
	 */
	private JPanel panel;
	private JRadioButton[] options;
	
	/**
	 * Each call initialises a fresh instance, so panel and options are not shared between
	 * instances.
	 */
	public SPOperationUI getInstance(Application application, SPOperation spOperation, SalaryPlanDataModel dataModel, ComponentState componentState) {
		return (new SPPoliceUI()).init(application, spOperation, dataModel, componentState);
	}	 
	
	public JPanel getUIPanel() {
		if (panel != null)
			return panel;
        
		panel = new JPanel(new BorderLayout(10, 10));	
	    
		Box box = new Box(BoxLayout.Y_AXIS);
        box.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Police actions")));
        
        List<String> strings = new ArrayList<String>();
        strings.add(getApplication().getLocalName("Delete Police Employees and Positions"));
        strings.add(getApplication().getLocalName("Move Uniform Steps and Grades"));
        strings.add(getApplication().getLocalName("Move Constables-In-Training to First Class Constables"));
        strings.add(getApplication().getLocalName("Move Civilian Steps"));  
        strings.add(getApplication().getLocalName("Update Service Pay")); 
        
        // Button order matters: index i is sent as the operation type, so the list must follow the
        // SPPoliceParameters constants.
        options = new JRadioButton[strings.size()];
        ButtonGroup grp = new ButtonGroup();

        for (int i = 0; i <= strings.size() -1; i++) {
	        options[i] = new JRadioButton(strings.get(i));
	        box.add(ComponentFactory.createFixedSizeComponent(500,20,options[i]));
	        box.add(ComponentFactory.createRA(10, 10));
	        grp.add(options[i]);
        }

        // The first option, deleting employees and positions, is selected by default, so a run
        // without a change of choice asks for the delete confirmation.
        if (options.length>0)
        	options[0].setSelected(true);

        panel.add(box, BorderLayout.CENTER);
		panel.add(ComponentFactory.createRA(20, 20), BorderLayout.SOUTH);
		panel.add(ComponentFactory.createRA(3, 20), BorderLayout.WEST);
		panel.add(ComponentFactory.createRA(10, 10), BorderLayout.NORTH);
		return panel;
	}	
	
    /**
     * No initial data is loaded, which leaves setInitData with nothing to do.
     */
    public boolean isInitData() {
        return false;
    }

    public void setInitData(SPOperationParameters params) {
    }

    /**
     * Marks the row object as changed on the component state when the initial state is set.
     */
    public void setInitState() {
        getComponentState().rowObjectChanged(true);
    }      

    
	/**
	 * Finds the first selected button; because the buttons share a ButtonGroup, at most one is
	 * selected.
	 */
	public SPOperationParameters getRunTimeParams() {
		
		int i;

		//get radio button selected
		for (i = 0; i < options.length; i++)
			if (options[i].isSelected())
				break;
		if (i > options.length)
		    i = SPPoliceParameters.DELETE_EMP_POS;
		
		// Only the delete action asks for confirmation, and the message goes to getLocalName as
		// one string joined with blank lines.
		if (i == SPPoliceParameters.DELETE_EMP_POS) {
			String message = getApplication().getLocalName("This will delete a number of Police employees and positions in current Version / Year." +
					"\n\n" +
					"These will need to be re-imported." + 
					"\n\n" +
					"Continue?");
			DeletionMessagePanel messagePanel = new DeletionMessagePanel(getApplication(), message, true, false, null);       
	        int ret = JOptionPane.showConfirmDialog(getApplication().getFrame(), messagePanel, getApplication().getLocalName("Warning"), JOptionPane.YES_NO_OPTION);
	        
	        // Only an explicit Yes goes ahead; No or closing the dialog cancels the delete.
	        if (ret != JOptionPane.YES_OPTION)
	        	return null;
		} 
	
		// The loop index becomes the operation type, sent together with the data model's selected
		// year and version.
		return new SPPoliceParameters(getOperation(), getDataModel().getSelectedYear(), getDataModel().getSelectedVersion(), i);
	}
    
    @Override
    public void afterExecute(SPOperationStatus status) {
    	// The model is reloaded for the same year, version and element mapping before the base
    	// class handles the status.
    	getDataModel().loadModel(getDataModel().getSelectedYear(), getDataModel().getSelectedVersion(), getDataModel().getElementMapping());
    	super.afterExecute(status);
    } 
}
