/*
 * Ties the shared description-template sub component to plan requests by passing the request
 * application, module and data model to the base class, and by locking it as a plan request
 * component keyed by its id.
 */
package com.zalvorio.Client.Modules.Requests.Administration.Description;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.Administration.Description.DescriptionTemplateSubComponent;
import com.zalvorio.Client.Modules.Requests.RequestDataModel;
import com.zalvorio.Client.Modules.Requests.RequestModule;
import com.zalvorio.ClientServer.Data.Locking.PlanRequestComponentLock;
import com.zalvorio.ClientServer.Interfaces.Lockable;

public class ReqDescriptionTemplateSubComponent extends DescriptionTemplateSubComponent
{
    public ReqDescriptionTemplateSubComponent(Application inApp, RequestModule inMod, RequestDataModel inRDM)
    {
        super(inApp, inMod, inRDM);
    }

    /**
       Returns a plan request component lock for this sub component's id.
    */
    public Lockable getLockable()
    {
        return new PlanRequestComponentLock(getId());
    }
}
