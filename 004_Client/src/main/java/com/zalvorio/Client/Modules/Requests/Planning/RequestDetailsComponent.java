/*
 * Project details component relabelled for requests. It supplies a localized display name, a fixed
 * id and the small request icon; all other behaviour comes from ProjectDetailsComponent.
 */
package com.zalvorio.Client.Modules.Requests.Planning;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.CapitalPlanDataModel;
import com.zalvorio.Client.Modules.Capital.CapitalPlanModule;
import com.zalvorio.Client.Modules.Capital.Planning.ProjectDetailsComponent;
import com.zalvorio.Client.UIComponents.UIConstants;

import javax.swing.ImageIcon;

public class RequestDetailsComponent extends ProjectDetailsComponent {

    public RequestDetailsComponent(Application application, CapitalPlanModule module, CapitalPlanDataModel dataModel) {
        super(application, module, dataModel);
    }

    @Override
    public String getDisplayName() {

        return getApplication().getLocalName("Request Details");
    }

    /**
     * The id stays a fixed literal, while the display name above goes through getLocalName.
     */
    @Override
    public String getId() {
        return "Request Details";
    }

    @Override
    public ImageIcon getImageIcon() {
        return getApplication().getImage(UIConstants.REQUEST_SMALL);
    }
}
