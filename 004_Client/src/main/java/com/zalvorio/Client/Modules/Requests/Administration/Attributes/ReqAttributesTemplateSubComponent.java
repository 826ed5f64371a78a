/*
 * Reuses the capital-plan attributes template sub-component for requests; the only change is
 * getLockable, which returns a new PlanRequestComponentLock made from getId each time it is
 * called, instead of the parent's lock.
 */
package com.zalvorio.Client.Modules.Requests.Administration.Attributes;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.Administration.Attributes.AttributesTemplateSubComponent;
import com.zalvorio.Client.Modules.Requests.RequestDataModel;
import com.zalvorio.Client.Modules.Requests.RequestModule;
import com.zalvorio.ClientServer.Data.Locking.PlanRequestComponentLock;
import com.zalvorio.ClientServer.Interfaces.Lockable;

public class ReqAttributesTemplateSubComponent extends AttributesTemplateSubComponent
{
  public ReqAttributesTemplateSubComponent(Application application, RequestModule module, RequestDataModel dataModel)
  {
    super(application, module, dataModel);
  }

  public Lockable getLockable() { return new PlanRequestComponentLock(getId()); }
}
