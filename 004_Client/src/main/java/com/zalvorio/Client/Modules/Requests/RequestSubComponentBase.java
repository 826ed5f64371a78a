package com.zalvorio.Client.Modules.Requests;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.CapitalPlanSubComponentBase;
import com.zalvorio.ClientServer.Interfaces.Lockable;

/**
 * Base class for data sub components, each allowing for editing a type of data
 * used by the Plan Requests module.
 * 
 */
public abstract class RequestSubComponentBase extends
    CapitalPlanSubComponentBase
{
  public RequestSubComponentBase(Application application,
      RequestModule module, RequestDataModel dataModel)
  {
    super(application, module, dataModel);
  }

  /**
   * Request sub components return no lockable, so no lock object is provided for them.
   */
  protected Lockable getLockable()
  {
    return null;
  }

  /**
   * Safe only because the constructor takes the Request data model and module, which these
   * overrides cast back.
   */
  public RequestDataModel getDataModel()
  {
    return (RequestDataModel) super.getDataModel();
  }

  public RequestModule getModule()
  {
    return (RequestModule) super.getModule();
  }
}
