/*
 * Hosts a DepartmentRankingPanel as the sub-component with the id "Department Ranking". It enters
 * the panel after the base class and exits it before. initialize gives the panel its own
 * AdministrationWiredDataModel over this component's data model. getLockable builds one lock name
 * per selected department, so locking one department leaves the others free.
 */
package com.zalvorio.Client.Modules.Capital.Operations.Ranking;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.Administration.AdministrationWiredDataModel;
import com.zalvorio.Client.Modules.Capital.CapitalPlanDataModel;
import com.zalvorio.Client.Modules.Capital.CapitalPlanModule;
import com.zalvorio.Client.Modules.Capital.CapitalPlanSubComponentBase;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.Locking.CapitalPlanComponentLock;
import com.zalvorio.ClientServer.Interfaces.Lockable;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class DepartmentRankingSubComponent extends CapitalPlanSubComponentBase
{
    protected DepartmentRankingPanel rankingPanel;
    
    public DepartmentRankingSubComponent(Application application,
            CapitalPlanModule module, CapitalPlanDataModel dataModel)
    {
        super(application, module, dataModel);
        
        initialize();
    }
    
    public Lockable getLockable()
    {
    	// With no department selected there is nothing to lock, so callers receive null.
    	if (rankingPanel.getCurrentDepartment() == null)
    		return null;
    	
		// For example, a department key whose toString is "Sales" gives the lock name "Department
		// Ranking - Sales". Keys with the same text share one lock.
		return new CapitalPlanComponentLock(getId() + " - " + rankingPanel.getCurrentDepartment().toString());
    }
    
    public void enter()
    {
        super.enter();
        rankingPanel.enter();
    }
    
    public void exit()
    {
        // The panel exits before the base class, the reverse of the order in enter.
        rankingPanel.exit();
        super.exit();
    }
    
    public boolean save()
    {
        return true;
    }
    
    public void initialize() 
    {
        // Built in initialize, which the constructor calls only after the base class is set up, so
        // getDataModel is available here.
        rankingPanel = new DepartmentRankingPanel(
                getApplication(), 
                new AdministrationWiredDataModel(
                        getApplication(), 
                        getDataModel()),
                this);

        add(rankingPanel, BorderLayout.CENTER);        
    }

    public ImageIcon getImageIcon()
    {
        return getApplication().getImage(UIConstants.ELEMENT_SMALL);
    }    
    
    public String getId()
    {
        return "Department Ranking";
    }
    
    public String getDisplayName()
    {
        return getApplication().getLocalName("Ranking within Department");
    }
    
    public void endEditing()
    {
        
    }
    
    public void menuSelected(ActionEvent e, int actionId) 
    {
    }
    
    public DepartmentRankingPanel getRankingPanel()
    {
    	return rankingPanel;
    }
}
