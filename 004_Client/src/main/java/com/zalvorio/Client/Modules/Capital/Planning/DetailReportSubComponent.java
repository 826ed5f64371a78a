/*
 * Hosts a DetailReportPanel as a capital plan sub-component. The constructor calls initialize,
 * which builds the panel over a new AdministrationWiredDataModel that wraps this sub-component's
 * data model and places it in the centre. enter and exit pass through to the panel and nest its
 * session inside the base class's: the base enters first and exits last. save always succeeds
 * because there is nothing to save at this level.
 */
package com.zalvorio.Client.Modules.Capital.Planning;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.Administration.AdministrationWiredDataModel;
import com.zalvorio.Client.Modules.Capital.CapitalPlanDataModel;
import com.zalvorio.Client.Modules.Capital.CapitalPlanModule;
import com.zalvorio.Client.Modules.Capital.CapitalPlanSubComponentBase;
import com.zalvorio.Client.UIComponents.UIConstants;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class DetailReportSubComponent extends CapitalPlanSubComponentBase {
	/**
	 * Assigned in initialize; each call to initialize builds and adds another panel.
	 */
	private DetailReportPanel reportPanel;	

	public DetailReportSubComponent(Application oin, CapitalPlanModule cpm, CapitalPlanDataModel cpdm) {
		super(oin, cpm, cpdm);
		initialize();
	}
	
	
	/**
	 * @see com.zalvorio.Client.Modules.Capital.CapitalPlanSubComponentBase#enter()
	 */
	public void enter(){
		super.enter();
		// The panel enters after the base class, so it runs once the sub-component's own entry is
		// complete.
		this.reportPanel.enter();
	}

    /*
     * (non-Javadoc)
     * @see com.zalvorio.Client.Modules.Capital.CapitalPlanSubComponentBase#exit()
     */
    public void exit() {
    	// The reverse of enter: the panel exits first, then the base class.
    	this.reportPanel.exit();
        super.exit();
    }
    /* (non-Javadoc)
     * @see com.zalvorio.Client.Modules.IModuleComponent#save()
     */
    public boolean save() {
        // Always true; DetailReportPanel saves the data model itself when it is entered.
        return true;
    }

    public void initialize(){
    	this.reportPanel = new DetailReportPanel(getApplication(), 
    			new AdministrationWiredDataModel(getApplication(), getDataModel()), getModule());
        this.add(this.reportPanel, BorderLayout.CENTER);
    }
	
	/* (non-Javadoc)
	 * @see com.zalvorio.Client.Modules.Capital.CapitalPlanComponentBase#getImageIcon()
	 */
	public ImageIcon getImageIcon() {
		return getApplication().getImage(UIConstants.REPORT_SMALL);
	}
	/* (non-Javadoc)
	 * @see com.zalvorio.Client.Modules.Capital.CapitalPlanComponentBase#getId()
	 */
	public String getId() {
		// A fixed, unlocalized id, whereas getDisplayName returns the localized label.
		return "Project report";
	} 
	/* (non-Javadoc)
	 * @see com.zalvorio.Client.Modules.Capital.CapitalPlanSubComponentBase#getDisplayName()
	 */
	public String getDisplayName() {
		return getApplication().getLocalName("Project Report");
	}
	/* (non-Javadoc)
	 * @see com.zalvorio.Client.Modules.Capital.CapitalPlanSubComponentBase#endEditing()
	 */
	public void endEditing() {
		// Not needed
	} 
	/* (non-Javadoc)
	 * @see com.zalvorio.Client.Modules.Capital.CapitalPlanComponentBase#menuSelected(java.awt.event.ActionEvent, int)
	 */
	public void menuSelected(ActionEvent e, int id) {
		//nothing to do here
	} 
}
