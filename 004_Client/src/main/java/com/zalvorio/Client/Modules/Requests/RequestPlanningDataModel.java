package com.zalvorio.Client.Modules.Requests;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.CapitalPlanPlanningDataModel;

/**
 * Contains all data and logic needed by the planning tab in the Plan Requests
 * module.
 * 
 */
public class RequestPlanningDataModel extends CapitalPlanPlanningDataModel
{
  /**
   * Kept as its own type so the Plan Requests planning tab has a distinct model class.
   */
  public RequestPlanningDataModel(Application application,
      RequestDataModel requestDataModel)
  {
    super(application, requestDataModel);
  }
}
