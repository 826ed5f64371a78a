/*
 * Narrows the shared capital-plan tab base to Plan Requests types. The constructor passes its
 * arguments straight to the parent. Both getters cast what the parent stores, so they rely on it
 * holding a RequestModule and a RequestDataModel.
 */
package com.zalvorio.Client.Modules.Requests;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.CapitalPlanComponentBase;

import java.awt.LayoutManager;

/**
 * Base class for all tabs in the Plan Requests module.
 * 
 */
public abstract class RequestComponentBase extends CapitalPlanComponentBase
{
  public RequestComponentBase(Application application, RequestModule module,
      RequestDataModel dm, LayoutManager lm)
  {
    super(application, module, dm, lm);
  }

  @Override
  public RequestModule getModule()
  {
    return (RequestModule) super.getModule();
  }

  @Override
  public RequestDataModel getDataModel()
  {
    return (RequestDataModel) super.getDataModel();
  }
}
