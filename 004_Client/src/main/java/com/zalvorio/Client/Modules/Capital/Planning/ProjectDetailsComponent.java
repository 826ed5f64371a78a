/*
 * Provides the project details side of the capital planning tabs as a CapitalPlanComponentBase. It
 * holds the task pane group and sub-components that PlanningComponent registers through
 * delegation. enter, exit and initialize defer to the base class, while endEditing, menuSelected,
 * enterModule and exitModule do nothing.
 */
package com.zalvorio.Client.Modules.Capital.Planning;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.CapitalPlanComponentBase;
import com.zalvorio.Client.Modules.Capital.CapitalPlanDataModel;
import com.zalvorio.Client.Modules.Capital.CapitalPlanModule;
import com.zalvorio.Client.UIComponents.UIConstants;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class ProjectDetailsComponent extends CapitalPlanComponentBase {

	/**
	 * Does not call initialize; PlanningComponent calls it explicitly after construction.
	 */
	public ProjectDetailsComponent(Application oin, CapitalPlanModule cpm, CapitalPlanDataModel cpdm) {
		super(oin, cpm, cpdm, new BorderLayout());
	}

	public void initialize() {
		super.initialize();
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zalvorio.Client.Modules.IModuleComponent#getDisplayName()
	 */
	public String getDisplayName() {
		return getApplication().getLocalName("Project Details");
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zalvorio.Client.Modules.IModuleComponent#getId()
	 */
	public String getId() {
		// A fixed, unlocalized id, unlike the localized display name.
		return "Project Details";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zalvorio.Client.Modules.IModuleComponent#getImageIcon()
	 */
	public ImageIcon getImageIcon() {
		return getApplication().getImage(UIConstants.PROJECT);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.zalvorio.Client.Modules.IModuleComponent#menuSelected(java.awt.event.ActionEvent, int)
	 */
	public void menuSelected(ActionEvent e, int id) {
		// Nothing to do here
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zalvorio.Client.Modules.IModuleComponent#endEditing()
	 */
	public void endEditing() {
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zalvorio.Client.Modules.IModuleComponent#enter()
	 */
	public void enter() {
		// Kept as a plain pass-through to the base class, which does the work on entry.
		super.enter();			
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zalvorio.Client.Modules.IModuleComponent#exit()
	 */
	public void exit() {
		super.exit();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zalvorio.Client.Modules.IModuleComponent#exitModule()
	 */
	public void exitModule() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zalvorio.Client.Modules.IModuleComponent#enterModule()
	 */
	public void enterModule() {
	}
}
