/*
 * Hosts an AttributesTemplatePanel as a capital-plan sub-component, building it once during
 * construction with a wired data model that wraps the application and the plan data model. Enter
 * and end-editing calls are passed on to the panel, and exit calls are too. Save always reports
 * success.
 */
package com.zalvorio.Client.Modules.Capital.Administration.Attributes;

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

public class AttributesTemplateSubComponent extends CapitalPlanSubComponentBase
{
    private AttributesTemplatePanel attributesTemplatePanel;

    public AttributesTemplateSubComponent(Application application,
                                          CapitalPlanModule module,
                                          CapitalPlanDataModel dataModel)
    {
        super(application, module, dataModel);
        // Runs after the base constructor so the panel exists before enter, exit or endEditing can
        // reach it.
        initialize();
    }

    public Lockable getLockable()
    {
        // The lock is keyed on the fixed id from getId, so every instance builds a lock with the
        // same key.
        return new CapitalPlanComponentLock(getId());
    }

    public void enter()
    {
        super.enter();
        attributesTemplatePanel.enter();
    }

    public void exit()
    {
        // The panel exits before the base class, the reverse of the order used in enter.
        attributesTemplatePanel.exit();
        super.exit();
    }

    public boolean save()
    {
        return true;
    }

    public void initialize()
    {
        attributesTemplatePanel = new AttributesTemplatePanel(getApplication(), new AdministrationWiredDataModel(getApplication(), getDataModel()), getModule(), this);
        add(attributesTemplatePanel, BorderLayout.CENTER);
    }

    public ImageIcon getImageIcon()
    {
        return getApplication().getImage(UIConstants.ATTRIBUTES);
    }

    public String getId()
    {
        // This string is also the lock key used by getLockable, so changing it changes what gets
        // locked.
        return "Attributes Template";
    }

    public String getDisplayName()
    {
        return getApplication().getLocalName("Attributes");
    }

    public void endEditing()
    {
        attributesTemplatePanel.endEditing();
    }

    public void menuSelected(ActionEvent e, int actionId)
    {
    }
}
