/*
 * Wraps a DescriptionPanel as a capital plan subcomponent. It builds the panel in initialize with
 * its own AdministrationWiredDataModel over the shared data model and places it in the center.
 * Entry, exit and endEditing are forwarded to the panel. enter calls the base first and the panel
 * second, while exit runs the panel first, so the panel's exit work, such as restoring its year,
 * happens before the base exit. save always reports success and menuSelected ignores menu actions.
 */
package com.zalvorio.Client.Modules.Capital.Administration.Description;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.Administration.AdministrationWiredDataModel;
import com.zalvorio.Client.Modules.Capital.CapitalPlanDataModel;
import com.zalvorio.Client.Modules.Capital.CapitalPlanModule;
import com.zalvorio.Client.Modules.Capital.CapitalPlanSubComponentBase;
import com.zalvorio.Client.UIComponents.UIConstants;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class DescriptionSubComponent extends CapitalPlanSubComponentBase
{
    private DescriptionPanel descriptionPanel;

    public DescriptionSubComponent(Application application, CapitalPlanModule capitalPlanModule, CapitalPlanDataModel dataModel)
    {
        super(application, capitalPlanModule, dataModel);
        // initialize runs from the constructor, so the panel exists before any enter, exit or
        // endEditing call reaches it.
        initialize();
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
	public void menuSelected(ActionEvent e, int actionId)
	{
	}

    @Override
    public boolean save()
    {
        return true;
    }

	@Override
	public void initialize()
	{
        descriptionPanel = new DescriptionPanel(getApplication(), new AdministrationWiredDataModel(getApplication(), getDataModel()), getModule());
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
        return "Description";
    }

    @Override
    public String getDisplayName()
    {
        return getApplication().getLocalName("Description");
    }

    @Override
    public void endEditing()
    {
        descriptionPanel.endEditing();
    }
}
