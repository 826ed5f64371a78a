/*
 * Adapts the capital-plan data model to plan requests. The constructor swaps in a request data
 * set, a PlanRequestTransactions instance and a RequestPlanningDataModel. The overrides and added
 * methods then send loading, reporting, posting and add-in calls through those transactions over
 * the inherited pipe. Most server calls set the wait cursor and a message bar text first and
 * restore both afterwards. loadProjects fills the request element and picks the current request,
 * while loadProjectInfo fetches one request's details on demand and marks them loaded.
 */
package com.zalvorio.Client.Modules.Requests;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.CapitalPlanDataModel;
import com.zalvorio.Client.Transactions.PlanRequestTransactions.PlanRequestTransactions;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.ClientServer.Data.CapitalPlan.Reporting.CapitalProjectReportInfoLoadParams;
import com.zalvorio.ClientServer.Data.CapitalPlan.SystemAdmin.Mapping;
import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReport;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Requests.RequestAdmin.PlanRequest;
import com.zalvorio.ClientServer.Data.Requests.RequestAdmin.RequestGenParams;
import com.zalvorio.ClientServer.Data.Requests.RequestAdmin.RequestUISetupParams;
import com.zalvorio.ClientServer.Data.Requests.RequestModelDataSet;
import com.zalvorio.ClientServer.Data.SystemAdmin.AddIn;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

/**
 * Contains all data and logic needed by the Plan Requests module.
 * 
 */
public class RequestDataModel extends CapitalPlanDataModel
{
  /**
   * These fields replace what the parent constructor set up. This model registers as a listener on
   * the new planning model.
   */
  public RequestDataModel(Application application)
  {
    super(application);
    modelDataSet = new RequestModelDataSet();
    cpt = new PlanRequestTransactions(application);
    planningDataModel = new RequestPlanningDataModel(application, this);
    this.planningDataModel.addDataModelListener(this);
  }

  @Override
  public void loadModelSet()
  {
    super.loadModelSet();
  }

  @Override
  public RequestModelDataSet getModelDataSet()
  {
    return (RequestModelDataSet) this.modelDataSet;
  }

  @Override
  public ClassOutline getOperatingImpactClass()
  {
    // Requests have no operating impact or fund manager class, so both getters return the shared
    // placeholder outline.
    return ClassOutline.placeHolderClassOutline;
  }

  @Override
  public ClassOutline getFundManagerClass()
  {
    return ClassOutline.placeHolderClassOutline;
  }

  @Override
  public void loadProjects()
  {
    this.getApplication().setCursorWait();
    this.getApplication().setMessageBarMessage("Loading request list...");
    // The request element is resolved through the mapping from the loaded classes. The same
    // element is then passed to the server fetch, stored on the project list and given to the
    // model-admin model.
    Element requestElement = this.getModelDataSet().getMapping()
        .getProjectElement(this.getModelDataSet().getClasses());
    this.getMainTransactions().getRequests(this.pipe, requestElement);
    this.getModelDataSet().getCapitalProjects().setElement(requestElement);
    this.modelAdminDataModel.setElementForItems(requestElement);
    this.setReloadProjectList(false);
    // Selects the first loaded request, or a new placeholder request when the element has no
    // items, so both branches leave a current project set.
    if (this.modelDataSet.getCapitalProjects().getElement().getElementItems()
        .size() > 0)
      this
          .setCurrentProject((CapitalProject) this.modelDataSet
              .getCapitalProjects().getElement().getElementItems().elementAt(0));
    else
      // No requests: select a placeholder request
      this.setCurrentProject(new PlanRequest(ElementItem.getPlaceHolder()));
    this.getApplication().setCursorDefault();
    this.getApplication().setMessageBarMessage(" ");
  }

  @Override
  public void loadProjectInfo(CapitalProject request)
  {
    // Returns early for a request whose item name is blank or whose info is already loaded, so
    // repeated calls do not fetch again.
    if (request.getElementItem().trim().length() == 0)
      return;
    if (request.getCapitalProjectInfo().isInfoLoaded())
      return;

    this.getApplication().setCursorWait();
    this.getApplication().setMessageBarMessage("Loading request info...");

    // The workflow lock flag and workflow context are set from the mapping before the server
    // fetch, and the loaded flag only after it returns.
    Mapping mapping = this.getModelDataSet().getMapping();
    request.getCapitalProjectInfo().setWorkflow(
        mapping.isLockComponentsForWorkflowContext());
    request.getCapitalProjectInfo().setWorkflowContext(
        mapping.getWorkflowContext(this.getModelDataSet().getClasses(),
            this.getModelDataSet().getWorkflowContexts()));
    this.getMainTransactions().getRequestInfo(this.pipe, request);
    request.getCapitalProjectInfo().setInfoLoaded(true);
    this.getApplication().setCursorDefault();
    this.getApplication().setMessageBarMessage(" ");
  }

  @Override
  public Element getReportingData(CapitalProjectReportInfoLoadParams params)
  {
    this.getApplication().setCursorWait();
    this.getApplication().setMessageBarMessage(
        "Loading request reporting data...");
    // Pending changes are saved before the server builds the reporting data.
    this.save();

    Element element = this.getMainTransactions().getProjectReportingInfo(
        this.pipe, params);
    this.getApplication().setCursorDefault();
    this.getApplication().setMessageBarMessage(" ");
    return element;
  }

  public boolean isUIAddInForRequest()
  {
    return this.isUIAddInForProject();
  }

  public boolean isServerAddInForRequest()
  {
    return this.isServerAddInForProject();
  }

  public boolean executePlanRequestPosting(Version version, Year year,
      StringBuffer messages, JComponent comp)
  {
    // The wait cursor is set on the given component, and the model is saved before posting. ret is
    // the transaction's boolean result, and messages is passed through to it.
    this.getApplication().setCursorWait(comp);
    this.getApplication().setMessageBarMessage("Saving data model...");
    this.save();

    this.getApplication().setMessageBarMessage("Executing posting...");
    boolean ret = this.getMainTransactions().executePlanRequestPosting(
        this.pipe, version, year, messages);
    this.getApplication().setCursorDefault(comp);
    this.getApplication().setMessageBarMessage(" ");
    return ret;
  }

  public RequestUISetupParams getRequestUIParams(AddIn addIn,
      RequestUISetupParams params)
  {
    return this.getMainTransactions().getRequestUIParams(this.pipe, addIn,
        params);
  }

  public ElementItem getRequestElementItem(AddIn addIn, RequestGenParams params)
  {
    return this.getMainTransactions().getRequestElementItem(this.pipe, addIn,
        params);
  }

  public PlanRequestTransactions getMainTransactions()
  {
    return (PlanRequestTransactions) this.cpt;
  }

  public Object[] getCacheContexts()
  {
    Object[] contexts = new Object[1];
    contexts[0] = "request";
    return contexts;
  }

  public FreeFormReport getCapitalDetailReport()
  {
    // Linear search for the report with id "PlanRequestDetails"; returns null when none matches.
    for (FreeFormReport report : this.getModelDataSet().getReports())
    {
      if (report.getId().equals("PlanRequestDetails"))
      {
        return report;
      }
    }
    return null;
  }

  public String getProjectsTitle(boolean isSingle, boolean localized)
  {
    // Picks the singular or plural form and localizes it only when asked, so (true, false) gives
    // "Request".
    String title = isSingle ? "Request" : "Requests";
    return !localized ? title : this.getApplication().getLocalName(title);
  }

  public String getModuleName(boolean localized)
  {
    return localized ? this.getApplication().getLocalName("Plan Requests")
        : "Plan Requests";
  }

  public ImageIcon getProjectsImage()
  {
    return this.getApplication().getImage(UIConstants.REQUEST_SMALL);
  }

  public int getElementType()
  {
    return 2;
  }
}
