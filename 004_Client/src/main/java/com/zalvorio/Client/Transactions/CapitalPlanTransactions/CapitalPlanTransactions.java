package com.zalvorio.Client.Transactions.CapitalPlanTransactions;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Transactions.ClientToServerPipe;
import com.zalvorio.ClientServer.Data.CapitalPlan.FundManager.CellLink;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelDataSet;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectGenParams;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectInfo;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectUISetupParams;
import com.zalvorio.ClientServer.Data.CapitalPlan.Reporting.CapitalProjectReportInfoLoadParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowContext;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.SystemAdmin.AddIn;
import com.zalvorio.ClientServer.RequestResponse.CapitalPlan.Administration.DuplicateProjectRequest;
import com.zalvorio.ClientServer.RequestResponse.CapitalPlan.Administration.ExecuteRolloverRequest;
import com.zalvorio.ClientServer.RequestResponse.CapitalPlan.Administration.ExecuteRolloverResponse;
import com.zalvorio.ClientServer.RequestResponse.CapitalPlan.Administration.GetProjectElementItemRequest;
import com.zalvorio.ClientServer.RequestResponse.CapitalPlan.Administration.GetProjectElementItemResponse;
import com.zalvorio.ClientServer.RequestResponse.CapitalPlan.Administration.GetProjectInfoRequest;
import com.zalvorio.ClientServer.RequestResponse.CapitalPlan.Administration.GetProjectInfoResponse;
import com.zalvorio.ClientServer.RequestResponse.CapitalPlan.Administration.GetProjectSetupUIParamsRequest;
import com.zalvorio.ClientServer.RequestResponse.CapitalPlan.Administration.GetProjectSetupUIParamsResponse;
import com.zalvorio.ClientServer.RequestResponse.CapitalPlan.Administration.GetProjectsRequest;
import com.zalvorio.ClientServer.RequestResponse.CapitalPlan.Administration.GetProjectsResponse;
import com.zalvorio.ClientServer.RequestResponse.CapitalPlan.Administration.LoadModelRequest;
import com.zalvorio.ClientServer.RequestResponse.CapitalPlan.Administration.LoadModelResponse;
import com.zalvorio.ClientServer.RequestResponse.CapitalPlan.Administration.RenumberRequest;
import com.zalvorio.ClientServer.RequestResponse.CapitalPlan.Administration.RenumberResponse;
import com.zalvorio.ClientServer.RequestResponse.CapitalPlan.Administration.UpdateModelRequest;
import com.zalvorio.ClientServer.RequestResponse.CapitalPlan.FundManager.GetCellLinkValueRequest;
import com.zalvorio.ClientServer.RequestResponse.CapitalPlan.FundManager.GetCellLinkValueResponse;
import com.zalvorio.ClientServer.RequestResponse.CapitalPlan.Reporting.GetFinalizedWorkflowProjectRequest;
import com.zalvorio.ClientServer.RequestResponse.CapitalPlan.Reporting.GetFinalizedWorkflowProjectResponse;
import com.zalvorio.ClientServer.RequestResponse.CapitalPlan.Reporting.GetProjectReportingSetRequest;
import com.zalvorio.ClientServer.RequestResponse.CapitalPlan.Reporting.GetProjectReportingSetResponse;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;
import com.zalvorio.ClientServer.RequestResponse.ResponseBatch;

import java.util.ArrayList;
import java.util.List;

import static com.zalvorio.ClientServer.RequestResponse.RequestBatch.DB_AUTO_COMMIT;
import static com.zalvorio.ClientServer.RequestResponse.RequestBatch.DB_COMMIT_AFTER_ALL_REQUESTS;

public class CapitalPlanTransactions   {
     //...................................................................................
    // Members
    //...................................................................................
    protected Application application;
    
    //...................................................................................
    // Constructor
    //...................................................................................
    public CapitalPlanTransactions(Application application)
    {
        // Every transaction gets its session manager and error manager from this application, so
        // it must be set before any method here is called.
        this.application = application;
    }
    
    //===================================================================================
    //Load/Save Model 
    //===================================================================================
   public ModelDataSet loadModel(ClientToServerPipe pipe)
    {
        //Create request batch
        RequestBatch reqBatch = application.getSessionManager().createRequestBatch(new LoadModelRequest(),DB_AUTO_COMMIT );
        // Every fetch below follows the same order: report errors, then check for any response,
        // then check the first response's type; the null return means the model could not be
        // loaded.
        reqBatch.setRequestDescription("Load Capital Plan Model");
        
        //Send Request
        ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);
           
        //Get response and return if  not ok.
        if(application.getErrorManager().processErrors(respBatch)) return null;
        
        //Nothing to do if no response
        if(respBatch.getNoResponses() == 0) return null;
        
        //if not the correct type no use to us so exit.
        if(!(respBatch.getFirstResponse() instanceof LoadModelResponse)) return null;
        
        //return the model
        return ((LoadModelResponse)respBatch.getFirstResponse()).getModelDataSet();
    }
        
    /**
     * Sent with commit after all requests, so the update is committed as one unit once every
     * request in the batch has run. Errors are reported but not returned, so the caller gets no
     * signal of failure.
     */
    public void updateModel(ClientToServerPipe pipe, ModelDataSet modelDataSet)
    {
        //Create request batch
        RequestBatch reqBatch = application.getSessionManager().createRequestBatch(new UpdateModelRequest(modelDataSet),DB_COMMIT_AFTER_ALL_REQUESTS);
        reqBatch.setRequestDescription("Update Capital Plan Model");
        
        //Send Request
        ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);
        
        //process errors if any.
        application.getErrorManager().processErrors(respBatch);
     }

    //===================================================================================
    //Project Admin 
    //===================================================================================
    public CapitalProjectUISetupParams getProjectUIParams(ClientToServerPipe pipe, AddIn addIn,CapitalProjectUISetupParams params)
    {
        //Create request batch
        RequestBatch reqBatch = application.getSessionManager().createRequestBatch(new GetProjectSetupUIParamsRequest(addIn,params),DB_AUTO_COMMIT );
        // Returns null on error, on an empty response batch or on an unexpected response type.
        reqBatch.setRequestDescription("Get Capital Project Setup Params");
        
        //Send Request
        ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);
        
        //Get response and return if  not ok.
        if(application.getErrorManager().processErrors(respBatch)) return null;
        
        //Nothing to do if no response
        if(respBatch.getNoResponses() == 0) return null;
        
        //if not the correct type no use to us so exit.
        if(!(respBatch.getFirstResponse() instanceof GetProjectSetupUIParamsResponse)) return null;
        
        //return the params object
        return ((GetProjectSetupUIParamsResponse)respBatch.getFirstResponse()).getParams();
        
    }

    /**
     * Uses commit after all requests even though it only returns an item, unlike the other fetches
     * here, which auto-commit; returns null on any failure.
     */
    public ElementItem getProjectElementItem(ClientToServerPipe pipe, AddIn addIn,CapitalProjectGenParams params)
    {
        //Create request batch
        RequestBatch reqBatch = application.getSessionManager().createRequestBatch(new GetProjectElementItemRequest(addIn,params),DB_COMMIT_AFTER_ALL_REQUESTS );
        reqBatch.setRequestDescription("Get Capital Project Element Item");
        
        //Send Request
        ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);
        
        //Get response and return if  not ok.
        if(application.getErrorManager().processErrors(respBatch)) return null;
        
        //Nothing to do if no response
        if(respBatch.getNoResponses() == 0) return null;
        
        //if not the correct type no use to us so exit.
        if(!(respBatch.getFirstResponse() instanceof GetProjectElementItemResponse)) return null;
        
        //return the element item
        return ((GetProjectElementItemResponse)respBatch.getFirstResponse()).getElementItem();
    }
    
    /**
     * Fills the passed element in place rather than returning a new one.
     */
    public void getProjects(ClientToServerPipe pipe, Element capitalProjectElement)
    {
        //clear any items already held by the element before loading
        capitalProjectElement.getDeletedElementItems().removeAllElements();
        // All three lists are emptied before the request is sent, so if the request fails, returns
        // nothing or returns the wrong type, the element is left empty rather than holding stale
        // items. Deleted items are cleared but never refilled from the server.
        capitalProjectElement.getElementItems().removeAllElements();
        capitalProjectElement.getNonViewableElementItems().removeAllElements();
        
        //Create request batch
        RequestBatch reqBatch = application.getSessionManager().createRequestBatch(new GetProjectsRequest(capitalProjectElement),DB_AUTO_COMMIT );
        reqBatch.setRequestDescription("Get Capital Projects");
        
        //Send Request
        ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);
        
        //Get response and return if  not ok.
        if(application.getErrorManager().processErrors(respBatch)) return;
        
        //Nothing to do if no response
        if(respBatch.getNoResponses() == 0) return;
        
        //if not the correct type no use to us so exit.
        if(!(respBatch.getFirstResponse() instanceof GetProjectsResponse)) return;
        
        //get the element popuated on server side
        Element popElement = ((GetProjectsResponse)respBatch.getFirstResponse()).getElement();
        
        //add the element items
        capitalProjectElement.getElementItems().addAll(popElement.getElementItems());
        // Only the item lists are copied from the server-populated element; the caller's element
        // object itself is kept, so existing references to it see the new items.
        capitalProjectElement.getNonViewableElementItems().addAll(popElement.getNonViewableElementItems());
    }
    
    /**
     * Updates the passed project in place; on any failure its info is left unchanged.
     */
    public void getProjectInfo(ClientToServerPipe pipe, CapitalProject capitalProject)
    {
        //create a new project from the stripped clone, and retain workflow info.
        CapitalProject loaded = new CapitalProject(capitalProject.cloneStripped());
        // The loaded copy is built from a stripped clone, so the workflow flag and a stripped
        // workflow context are copied back by hand; without them the server would read the project
        // as outside workflow.
        loaded.getCapitalProjectInfo().setWorkflow(capitalProject.getCapitalProjectInfo().isWorkflow());
        loaded.getCapitalProjectInfo().setWorkflowContext(capitalProject.getCapitalProjectInfo().getWorkflowContext().cloneStripped());

        //Create request batch
        RequestBatch reqBatch = application.getSessionManager().createRequestBatch(new GetProjectInfoRequest(loaded),DB_AUTO_COMMIT );
        reqBatch.setRequestDescription("Get Capital Project Info");
        
        //Send Request
        ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);
        
        //Get response and return if not ok.
        if(application.getErrorManager().processErrors(respBatch)) return;
        
        //Nothing to do if no response
        if(respBatch.getNoResponses() == 0) return;
        
        //if not the correct type no use to us so exit.
        if(!(respBatch.getFirstResponse() instanceof GetProjectInfoResponse)) return;
        
        //get the project info from the response, but retain the description
        CapitalProjectInfo info = ((GetProjectInfoResponse)respBatch.getFirstResponse()).getCapitalProject().getCapitalProjectInfo();
        // The server's project info replaces the local one wholesale, so the description held on
        // the client is carried over first or it would be lost when the info is swapped in.
        info.setProjectDescriptionInfo(capitalProject.getCapitalProjectInfo().getProjectDescriptionInfo());
        
        //set this new copied CapitalProjectInfo object into the current capital project
        capitalProject.setCapitalProjectInfo(info);
    }

    /**
     * The all-versions, all-years and all-classes flags are set together with the single version
     * and year, and the request carries them all as given.
     */
    public void copyProject(ClientToServerPipe pipe, Element element, ElementItem sourceItem, ElementItem targetItem, boolean allVersions, boolean allYears, boolean allClasses, Version version, Year year){
        //pass stripped clones to the duplicate request
            DuplicateProjectRequest req = new DuplicateProjectRequest(element.cloneStripped(), sourceItem.cloneStripped(), targetItem.cloneStripped());
            req.setAllVersions(allVersions);
            req.setAllClasses(allClasses);
            req.setAllYears(allYears);
            req.setVersion(version);
            req.setYear(year);
        //Create request batch
        RequestBatch reqBatch = application.getSessionManager().createRequestBatch(req,DB_COMMIT_AFTER_ALL_REQUESTS );
        reqBatch.setRequestDescription("Duplicate Project");
        
        //Send Request
        ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);
        
        //process errors if any.
        application.getErrorManager().processErrors(respBatch);
    }

    /**
     * The server's message is returned as the result; the source item is sent as a stripped clone
     * with the target string.
     */
    public String renumberProject(ClientToServerPipe pipe, ElementItem sourceItem, String targetString){
        //Create request batch
        RequestBatch reqBatch = application.getSessionManager().createRequestBatch(new RenumberRequest(sourceItem.cloneStripped(), targetString),DB_COMMIT_AFTER_ALL_REQUESTS );
        reqBatch.setRequestDescription("Renumber Project");
        
        //Send Request
        ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);
        
        //Get response and return if  not ok.
        if(application.getErrorManager().processErrors(respBatch)) return "";
        
        //Nothing to do if no response
        if(respBatch.getNoResponses() == 0) return "";
        
        //if not the correct type no use to us so exit.
        if(!(respBatch.getFirstResponse() instanceof RenumberResponse)) return "";
        
        // An empty string is returned on error, no response or wrong type, so callers cannot tell
        // a failure from an empty message; errors have already been reported through the error
        // manager by then.
        return ((RenumberResponse)respBatch.getFirstResponse()).getMessage();
        
    }

    //=========================================
    //Project Reporting 
    //=========================================
    public Element getProjectReportingInfo(ClientToServerPipe pipe, CapitalProjectReportInfoLoadParams params)
    {
        //Create request batch
        RequestBatch reqBatch = application.getSessionManager().createRequestBatch(new GetProjectReportingSetRequest(params),DB_AUTO_COMMIT );
        // On failure a new element with an empty name is returned instead of null, so callers
        // always get an element to read.
        reqBatch.setRequestDescription("Get Capital Project Reporting Set");
        
        //Send Request
        ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);
        
        //Get response and return if  not ok.
        if(application.getErrorManager().processErrors(respBatch)) return new Element("");
        
        //Nothing to do if no response
        if(respBatch.getNoResponses() == 0) return new Element("");
        
        //if not the correct type no use to us so exit.
        if(!(respBatch.getFirstResponse() instanceof GetProjectReportingSetResponse)) return new Element("");
        
        //return the element for the incoming params
        return ((GetProjectReportingSetResponse)respBatch.getFirstResponse()).getElement();
        
    }
    
    //=========================================
    //Workflow
    //=========================================
    public List<ElementItem> getWorkflowFinalizedProjects(ClientToServerPipe pipe, WorkflowContext context)
    {
        //Create request batch
        RequestBatch reqBatch = application.getSessionManager().createRequestBatch(new GetFinalizedWorkflowProjectRequest(context),DB_AUTO_COMMIT );
        // On failure an empty list is returned instead of null. The result comes from the
        // response's non-final items.
        reqBatch.setRequestDescription("Get Capital Projects Final for Workflow");
        
        //Send Request
        ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);
        
        //Get response and return if  not ok.
        if(application.getErrorManager().processErrors(respBatch)) return new ArrayList<>();
        
        //Nothing to do if no response
        if(respBatch.getNoResponses() == 0) return new ArrayList<>();
        
        //if not the correct type no use to us so exit.
        if(!(respBatch.getFirstResponse() instanceof GetFinalizedWorkflowProjectResponse)) return new ArrayList<>();
        
        //return the project list for the incoming params
        return ((GetFinalizedWorkflowProjectResponse)respBatch.getFirstResponse()).getNonFinalItems();
        
    }

    //=========================================
    //Rollover
    //=========================================
    public String executeRollover(ClientToServerPipe pipe)
    {

        //Create request batch
        RequestBatch reqBatch = application.getSessionManager().createRequestBatch(new ExecuteRolloverRequest(),DB_AUTO_COMMIT );
        // Auto-commit is used, so no commit spans the batch; on failure an empty string is
        // returned in place of the server's messages.
        reqBatch.setRequestDescription("Execute Rollover");
        
        //Send Request
        ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);
        
        //Get response and return if  not ok.
        if(application.getErrorManager().processErrors(respBatch)) return "";
        
        //Nothing to do if no response
        if(respBatch.getNoResponses() == 0) return "";
        
        //if not the correct type no use to us so exit.
        if(!(respBatch.getFirstResponse() instanceof ExecuteRolloverResponse)) return "";
        
        //return the message from the response
        return ((ExecuteRolloverResponse)respBatch.getFirstResponse()).getMessages();
        
    }

   //=========================================
    //Cell link evaulation includes ranges
    //=========================================
    public double getCellLinkValue(ClientToServerPipe pipe, CellLink cellLink, Version selectionVersion, Year selectionYear)
    {
        //Create request batch
        RequestBatch reqBatch = application.getSessionManager().createRequestBatch(new GetCellLinkValueRequest(cellLink, selectionVersion, selectionYear),DB_AUTO_COMMIT );
        // A value of zero is returned on any failure, so callers cannot tell a failure from a true
        // zero. On success the link ranges from the server are written onto the passed cell link
        // before the value is returned.
        reqBatch.setRequestDescription("Get Cell Link Value");
        
        //Send Request
        ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);
        
        //Get response and return if  not ok.
        if(application.getErrorManager().processErrors(respBatch)) return 0d;
        
        //Nothing to do if no response
        if(respBatch.getNoResponses() == 0) return 0d;
        
        //if not the correct type no use to us so exit.
        if(!(respBatch.getFirstResponse() instanceof GetCellLinkValueResponse)) return 0d;
        
        //get the response
        GetCellLinkValueResponse response = (GetCellLinkValueResponse)respBatch.getFirstResponse();
        
        //populate the ranges on the cell link object
        cellLink.setLinkRanges(response.getRanges());
        
        //return the value returned from the server
        return response.getValue();
   }
}
