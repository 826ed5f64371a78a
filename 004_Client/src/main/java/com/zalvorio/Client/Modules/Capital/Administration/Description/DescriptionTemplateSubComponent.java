/*
 * Hosts a DescriptionTemplatePanel as a capital plan subcomponent and passes itself in, so the
 * panel can check isComponentLockedByMe and show this subcomponent's icon. getLockable returns a
 * CapitalPlanComponentLock keyed by the id "Description Template", while the name users see is the
 * localized "Description". enter runs the base entry before the panel's entry, and exit runs the
 * panel's exit before the base exit. save always returns true, and endEditing and menuSelected do
 * nothing.
 */
package com.zalvorio.Client.Modules.Capital.Administration.Description;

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

public class DescriptionTemplateSubComponent extends CapitalPlanSubComponentBase
{
    private DescriptionTemplatePanel descriptionPanel;

    public DescriptionTemplateSubComponent(Application application, CapitalPlanModule capitalPlanModule, CapitalPlanDataModel dataModel)
    {
        super(application, capitalPlanModule, dataModel);
        initialize();
    }

    @Override
    public Lockable getLockable()
    {
        // A new lock object is built on each call, keyed by getId, so changing the id string
        // changes the lock key.
        return new CapitalPlanComponentLock(getId());
    }
    
    @Override
    public void enter()
    {
        super.enter();
        descriptionPanel.enter();
    }

    @Override
    public void exit()
    {
        descriptionPanel.exit();
        super.exit();
    }

    @Override
    public boolean save()
    {
        return true;
    }

	@Override
	public void initialize()
	{
        descriptionPanel = new DescriptionTemplatePanel(getApplication(), new AdministrationWiredDataModel(getApplication(), getDataModel()), getModule(), this);
        add(descriptionPanel, BorderLayout.CENTER);
	}

    @Override
    public ImageIcon getImageIcon()
    {
        return getApplication().getImage(UIConstants.DESCRIPTION);
    }

    @Override
    public String getId()
    {
        return "Description Template";
    }

    @Override
    public String getDisplayName()
    {
        return getApplication().getLocalName("Description");
    }

    @Override
    public void menuSelected(ActionEvent e, int actionId)
    {
    }

    @Override
    public void endEditing()
    {
    }
}
