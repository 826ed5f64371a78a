/*
 * Request sub component that hosts a single ReqMappingPanel and forwards enter and exit to it. The
 * panel is built once in the constructor with a fresh RequestAdminWiredDataModel wrapping this
 * component's data model. The sub component passes itself in, so the panel can ask it about lock
 * state. Saving, end-of-editing and menu actions have no work of their own here.
 */
package com.zalvorio.Client.Modules.Requests.Administration.Mapping;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Requests.Administration.RequestAdminWiredDataModel;
import com.zalvorio.Client.Modules.Requests.RequestDataModel;
import com.zalvorio.Client.Modules.Requests.RequestModule;
import com.zalvorio.Client.Modules.Requests.RequestSubComponentBase;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.Locking.PlanRequestComponentLock;
import com.zalvorio.ClientServer.Interfaces.Lockable;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class MappingSubComponent extends RequestSubComponentBase
{
    /**
     * Created in initialize(), which the constructor calls, so it is set before enter or exit can
     * run.
     */
    protected ReqMappingPanel mappingPanel;

    public MappingSubComponent(Application inApp, RequestModule inMod, RequestDataModel inRDM)
    {
        super(inApp, inMod, inRDM);
        initialize();
    }


    /**
       Returns a plan request component lock for this sub component's id.
    */
    public Lockable getLockable()
    {
        return new PlanRequestComponentLock(getId());
    }


    public void enter()
    {
        super.enter();
        // The base class enters first and the panel then refreshes its controls; exit runs in the
        // reverse order, panel first.
        mappingPanel.enter();
    }

    public void exit()
    {
        mappingPanel.exit();
        super.exit();
    }

    public boolean save()
    {
        // Reports success without any persistence step of its own.
        return true;
    }

    public void endEditing()
    {
    }

    public void menuSelected(ActionEvent e, int inMenuActionId)
    {
    }


    public void initialize()
    {
        mappingPanel = new ReqMappingPanel(getApplication(),
                                        new RequestAdminWiredDataModel(getApplication(), getDataModel()), this);
        // The cast to Object makes add pick the overload that takes a layout constraint.
        add(mappingPanel, (Object)BorderLayout.CENTER);
    }

    public ImageIcon getImageIcon()
    {
        return getApplication().getImage(UIConstants.MAPPING);
    }

    public String getId()
    {
        // Returns a fixed id, so each instance builds an equal lock key and, via getLocalName, the
        // same display name.
        return "Mapping";
    }

    public String getDisplayName()
    {
        return getApplication().getLocalName("Mapping");
    }
}
