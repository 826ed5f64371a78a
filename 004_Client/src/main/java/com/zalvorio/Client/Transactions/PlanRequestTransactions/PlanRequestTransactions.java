/*
 * Wraps each plan-request operation as a single request sent to the server over a pipe the caller
 * supplies, using the application reference held by CapitalPlanTransactions. Every method follows
 * the same sequence: the session manager builds a batch around one request with a commit mode, the
 * batch gets a description, the pipe sends it, and the error manager processes the response batch.
 * Only when no error is reported, at least one response exists and the first response has the
 * expected type is its payload returned or copied into the caller's objects. Otherwise each method
 * falls back to null, an empty string, an empty collection, an empty-named Element or false, or
 * leaves its arguments as they stand at that point.
 */
package com.zalvorio.Client.Transactions.PlanRequestTransactions;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Transactions.CapitalPlanTransactions.CapitalPlanTransactions;
import com.zalvorio.Client.Transactions.ClientToServerPipe;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelDataSet;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectInfo;
import com.zalvorio.ClientServer.Data.CapitalPlan.Reporting.CapitalProjectReportInfoLoadParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowContext;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Requests.RequestAdmin.PlanRequest;
import com.zalvorio.ClientServer.Data.Requests.RequestAdmin.RequestGenParams;
import com.zalvorio.ClientServer.Data.Requests.RequestAdmin.RequestUISetupParams;
import com.zalvorio.ClientServer.Data.Requests.RequestModelDataSet;
import com.zalvorio.ClientServer.Data.SystemAdmin.AddIn;
import com.zalvorio.ClientServer.RequestResponse.CapitalPlan.Reporting.GetFinalizedWorkflowProjectRequest;
import com.zalvorio.ClientServer.RequestResponse.CapitalPlan.Reporting.GetFinalizedWorkflowProjectResponse;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;
import com.zalvorio.ClientServer.RequestResponse.Requests.Administration.DuplicatePlanRequestRequest;
import com.zalvorio.ClientServer.RequestResponse.Requests.Administration.ExecuteRequestPostRequest;
import com.zalvorio.ClientServer.RequestResponse.Requests.Administration.ExecuteRequestPostResponse;
import com.zalvorio.ClientServer.RequestResponse.Requests.Administration.ExecuteRolloverRequest;
import com.zalvorio.ClientServer.RequestResponse.Requests.Administration.ExecuteRolloverResponse;
import com.zalvorio.ClientServer.RequestResponse.Requests.Administration.GetRequestElementItemRequest;
import com.zalvorio.ClientServer.RequestResponse.Requests.Administration.GetRequestElementItemResponse;
import com.zalvorio.ClientServer.RequestResponse.Requests.Administration.GetRequestInfoRequest;
import com.zalvorio.ClientServer.RequestResponse.Requests.Administration.GetRequestInfoResponse;
import com.zalvorio.ClientServer.RequestResponse.Requests.Administration.GetRequestSetupUIParamsRequest;
import com.zalvorio.ClientServer.RequestResponse.Requests.Administration.GetRequestSetupUIParamsResponse;
import com.zalvorio.ClientServer.RequestResponse.Requests.Administration.GetRequestsRequest;
import com.zalvorio.ClientServer.RequestResponse.Requests.Administration.GetRequestsResponse;
import com.zalvorio.ClientServer.RequestResponse.Requests.Administration.LoadModelRequest;
import com.zalvorio.ClientServer.RequestResponse.Requests.Administration.LoadModelResponse;
import com.zalvorio.ClientServer.RequestResponse.Requests.Administration.RenumberRequest;
import com.zalvorio.ClientServer.RequestResponse.Requests.Administration.RenumberResponse;
import com.zalvorio.ClientServer.RequestResponse.Requests.Administration.UpdateModelRequest;
import com.zalvorio.ClientServer.RequestResponse.Requests.Reporting.GetRequestReportingSetRequest;
import com.zalvorio.ClientServer.RequestResponse.Requests.Reporting.GetRequestReportingSetResponse;
import com.zalvorio.ClientServer.RequestResponse.ResponseBatch;

import java.util.ArrayList;
import java.util.List;

public class PlanRequestTransactions extends CapitalPlanTransactions {

    public PlanRequestTransactions(Application application) {
        super(application);
    }

    /**
     * Returns null when errors are reported, when the batch has no responses, or when the first
     * response is not a LoadModelResponse. The checks run in that order, so the cast below cannot
     * fail.
     */
    public RequestModelDataSet loadModel(ClientToServerPipe pipe) {
        RequestBatch reqBatch = application.getSessionManager().createRequestBatch(
                new LoadModelRequest(),RequestBatch.DB_AUTO_COMMIT);
        reqBatch.setRequestDescription("Load Plan Requests Model");
        // The pipe is a parameter rather than the main pipe, so the caller decides which
        // connection carries the request.
        ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);
        if (application.getErrorManager().processErrors(respBatch)) return null;
        if (respBatch.getNoResponses() == 0) return null;
        if (!(respBatch.getFirstResponse() instanceof LoadModelResponse)) return null;
       return ((LoadModelResponse)respBatch.getFirstResponse()).getModelDataSet();
    }

    /**
     * Any data set that is not a RequestModelDataSet is ignored without sending anything. The
     * update runs under DB_COMMIT_AFTER_ALL_REQUESTS and reports failures only through the error
     * manager, so callers get no result to check.
     */
    public void updateModel(ClientToServerPipe pipe, ModelDataSet theModelDataSet) {
        if (!(theModelDataSet instanceof RequestModelDataSet)) return;
        RequestBatch reqBatch = application.getSessionManager().createRequestBatch(
                new UpdateModelRequest((RequestModelDataSet)theModelDataSet),
                RequestBatch.DB_COMMIT_AFTER_ALL_REQUESTS);
        reqBatch.setRequestDescription("Update Plan Requests Model");
        ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);
        application.getErrorManager().processErrors(respBatch);
    }

    /**
     * Sends the add-in and the caller's params and returns the params object from the server's
     * response, or null on any failure.
     */
    public RequestUISetupParams getRequestUIParams(ClientToServerPipe pipe, AddIn addIn, RequestUISetupParams params) {
        RequestBatch reqBatch = application.getSessionManager().createRequestBatch(
                new GetRequestSetupUIParamsRequest(addIn, params), RequestBatch.DB_AUTO_COMMIT);
        reqBatch.setRequestDescription("Get Plan Request Setup Params");
        ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);
        if (application.getErrorManager().processErrors(respBatch)) return null;
        if (respBatch.getNoResponses() == 0) return null;
        if (!(respBatch.getFirstResponse() instanceof GetRequestSetupUIParamsResponse)) return null;
        return ((GetRequestSetupUIParamsResponse)respBatch.getFirstResponse()).getParams();
    }

    /**
     * Builds the request from the add-in and generation params under DB_COMMIT_AFTER_ALL_REQUESTS.
     * Null means an error, no response, or a response of another type.
     */
    public ElementItem getRequestElementItem(ClientToServerPipe pipe, AddIn addIn, RequestGenParams params) {
        RequestBatch reqBatch = application.getSessionManager().createRequestBatch(
                new GetRequestElementItemRequest(addIn, params), RequestBatch.DB_COMMIT_AFTER_ALL_REQUESTS);
        reqBatch.setRequestDescription("Get Plan Request Element Item");
        ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);
        if (application.getErrorManager().processErrors(respBatch)) return null;
        if (respBatch.getNoResponses() == 0) return null;
        if (!(respBatch.getFirstResponse() instanceof GetRequestElementItemResponse)) return null;
        return ((GetRequestElementItemResponse)respBatch.getFirstResponse()).getItem();
    }

    public void getRequests(ClientToServerPipe pipe, Element requestElement) {
        // All three item lists are cleared before the request is sent, so if the call fails the
        // element is left with empty lists rather than its earlier items.
        requestElement.getDeletedElementItems().removeAllElements();
        requestElement.getElementItems().removeAllElements();
        requestElement.getNonViewableElementItems().removeAllElements();
        RequestBatch reqBatch = application.getSessionManager().createRequestBatch(
                new GetRequestsRequest(requestElement), RequestBatch.DB_AUTO_COMMIT);
        reqBatch.setRequestDescription("Get Plan Requests");
        ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);
        if (application.getErrorManager().processErrors(respBatch)) return;
        if (respBatch.getNoResponses() == 0) return;
        if (!(respBatch.getFirstResponse() instanceof GetRequestsResponse)) return;
        Element popElement = ((GetRequestsResponse)respBatch.getFirstResponse()).getElement();
        // Only the viewable and non-viewable items are copied from the returned element, so the
        // deleted-items list stays empty after a successful load.
        requestElement.getElementItems().addAll(popElement.getElementItems());
        requestElement.getNonViewableElementItems().addAll(popElement.getNonViewableElementItems());
    }

    public void getRequestInfo(ClientToServerPipe pipe, CapitalProject capitalProject) {
        // The request carries a stripped PlanRequest copy plus the workflow flag and a stripped
        // workflow context. The caller's own project object is not sent and is changed only by the
        // final replacement of its info.
        CapitalProject loaded = new PlanRequest(capitalProject.cloneStripped());
        loaded.getCapitalProjectInfo().setWorkflow(capitalProject.getCapitalProjectInfo().isWorkflow());
        loaded.getCapitalProjectInfo().setWorkflowContext(
            capitalProject.getCapitalProjectInfo().getWorkflowContext().cloneStripped());
        RequestBatch reqBatch = application.getSessionManager().createRequestBatch(
                new GetRequestInfoRequest(loaded), RequestBatch.DB_AUTO_COMMIT);
        reqBatch.setRequestDescription("Get Plan Request Info");
        ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);
        // On any failure the capital project keeps its current info.
        if (application.getErrorManager().processErrors(respBatch)) return;
        if (respBatch.getNoResponses() == 0) return;
        if (!(respBatch.getFirstResponse() instanceof GetRequestInfoResponse)) return;
        CapitalProjectInfo info =
            ((GetRequestInfoResponse)respBatch.getFirstResponse()).getRequest().getCapitalProjectInfo();
        // Just update the capital project's info not project description
        info.setProjectDescriptionInfo(capitalProject.getCapitalProjectInfo().getProjectDescriptionInfo());
        // Replaces the whole info object with the server's version, so any other local changes
        // held in the old info are dropped.
        capitalProject.setCapitalProjectInfo(info);
    }

    public void copyProject(ClientToServerPipe pipe, Element element, ElementItem sourceItem,
                            ElementItem targetItem, boolean allVersions, boolean allYears, boolean allClasses,
                            Version version, Year year) {
        // The element, source and target are sent as stripped clones, while version and year are
        // passed as given. The three all-flags are set alongside that single version and year.
        DuplicatePlanRequestRequest req = new DuplicatePlanRequestRequest(
            element.cloneStripped(), sourceItem.cloneStripped(), targetItem.cloneStripped());
        req.setAllVersions(allVersions);
        req.setAllClasses(allClasses);
        req.setAllYears(allYears);
        req.setVersion(version);
        req.setYear(year);
        RequestBatch reqBatch = application.getSessionManager().createRequestBatch(req,
            RequestBatch.DB_COMMIT_AFTER_ALL_REQUESTS);
        reqBatch.setRequestDescription("Duplicate Plan Request");
        ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);
        // The outcome is reported only through the error manager, and the method returns nothing.
        application.getErrorManager().processErrors(respBatch);
    }

    /**
     * Returns the server's message for renumbering a stripped clone of the source item to
     * targetString, or an empty string on any failure.
     */
    public String renumberProject(ClientToServerPipe pipe, ElementItem sourceItem, String targetString) {
        RequestBatch reqBatch = application.getSessionManager().createRequestBatch(
                new RenumberRequest(sourceItem.cloneStripped(), targetString),
                RequestBatch.DB_COMMIT_AFTER_ALL_REQUESTS);
        reqBatch.setRequestDescription("Renumber Plan Request");
        ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);
        if (application.getErrorManager().processErrors(respBatch)) return "";
        if (respBatch.getNoResponses() == 0) return "";
        if (!(respBatch.getFirstResponse() instanceof RenumberResponse)) return "";
        return ((RenumberResponse)respBatch.getFirstResponse()).getMessage();
    }

    public Element getProjectReportingInfo(ClientToServerPipe pipe, CapitalProjectReportInfoLoadParams params) {
        RequestBatch reqBatch = application.getSessionManager().createRequestBatch(
                new GetRequestReportingSetRequest(params), RequestBatch.DB_AUTO_COMMIT);
        reqBatch.setRequestDescription("Get Plan Request Reporting Set");
        ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);
        // Each failure path returns a new Element built with an empty name instead of null, so
        // callers need no null check.
        if (application.getErrorManager().processErrors(respBatch)) return new Element("");
        if (respBatch.getNoResponses() == 0) return new Element("");
        if (!(respBatch.getFirstResponse() instanceof GetRequestReportingSetResponse)) return new Element("");
        return ((GetRequestReportingSetResponse)respBatch.getFirstResponse()).getElement();
    }

    /**
     * Returns the list the response gives through getNonFinalItems for the given workflow context.
     * Every failure path returns a fresh empty ArrayList.
     */
    public List<ElementItem> getWorkflowFinalizedProjects(ClientToServerPipe pipe, WorkflowContext workflowContext) {
        RequestBatch reqBatch = application.getSessionManager().createRequestBatch(
                new GetFinalizedWorkflowProjectRequest(workflowContext), RequestBatch.DB_AUTO_COMMIT);
        reqBatch.setRequestDescription("Get Plan Requests Final for Workflow");
        ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);
        if (application.getErrorManager().processErrors(respBatch)) return new ArrayList<ElementItem>();
        if (respBatch.getNoResponses() == 0) return new ArrayList<ElementItem>();
        if (!(respBatch.getFirstResponse() instanceof GetFinalizedWorkflowProjectResponse))
            return new ArrayList<ElementItem>();
        return ((GetFinalizedWorkflowProjectResponse)respBatch.getFirstResponse()).getNonFinalItems();
    }

    /**
     * Sends a request that takes no arguments and returns the server's messages, or an empty
     * string on any failure.
     */
    public String executeRollover(ClientToServerPipe pipe) {
        RequestBatch reqBatch = application.getSessionManager().createRequestBatch(
            new ExecuteRolloverRequest(), RequestBatch.DB_AUTO_COMMIT);
        reqBatch.setRequestDescription("Execute Rollover");
        ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);
        if (application.getErrorManager().processErrors(respBatch)) return "";
        if (respBatch.getNoResponses() == 0) return "";
        if (!(respBatch.getFirstResponse() instanceof ExecuteRolloverResponse)) return "";

        return ((ExecuteRolloverResponse)respBatch.getFirstResponse()).getMessages();
    }

    public boolean executePlanRequestPosting(ClientToServerPipe pipe, Version version,
                                              Year year, StringBuffer messages) {
        // The version is sent as a stripped clone and the year as given.
        RequestBatch reqBatch = application.getSessionManager().createRequestBatch(
            new ExecuteRequestPostRequest(version.cloneStripped(), year), RequestBatch.DB_AUTO_COMMIT);
        reqBatch.setRequestDescription("Execute Plan Request Posting");
        ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);

        // These early returns give false without touching messages, so the buffer only grows when
        // a posting response arrives.
        if (application.getErrorManager().processErrors(respBatch)) return false;
        if (respBatch.getNoResponses() == 0) return false;
        if (!(respBatch.getFirstResponse() instanceof ExecuteRequestPostResponse)) return false;

        ExecuteRequestPostResponse response = (ExecuteRequestPostResponse)respBatch.getFirstResponse();
        // The messages are appended even when the posting reports failure. Only the returned flag,
        // not the buffer contents, tells success from failure.
        messages.append(response.getMessages());

        return response.isSuccess();
    }

}
