/*
 * Sends a workflow submission or a workflow report request through the supplied pipe, each as a
 * single-request batch created by the application's session manager, and checks the response batch
 * with the error manager. Neither method returns null: on error, or when the first response is
 * missing or of another type, callers get an empty Vector or a new WorkflowReportSet. Submissions
 * use DB_COMMIT_AFTER_ALL_REQUESTS and report requests use DB_AUTO_COMMIT.
 */
package com.zalvorio.Client.Transactions.CoreTransactions;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Transactions.ClientToServerPipe;
import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowContext;
import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowRouting;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Data.Operating.Workflow.WorkflowReportSet;
import com.zalvorio.ClientServer.Data.Operating.Workflow.WorkflowSubmission;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.ClientServer.RequestResponse.ResponseBatch;
import com.zalvorio.ClientServer.RequestResponse.Workflow.GetWorkflowReportRequest;
import com.zalvorio.ClientServer.RequestResponse.Workflow.GetWorkflowReportResponse;
import com.zalvorio.ClientServer.RequestResponse.Workflow.SubmitWorkflowRequest;
import com.zalvorio.ClientServer.RequestResponse.Workflow.SubmitWorkflowResponse;

import java.util.Vector;

public class WorkflowTransactions {
	
	/**
	 * Provides the session manager and error manager for both methods; it must be set through the
	 * constructor before any call.
	 */
	private Application application = null;
	
	public WorkflowTransactions(Application application) {
		this.application = application;
	}
	
	/**
	 * Returns the cell keys carried by a SubmitWorkflowResponse, so callers can iterate over the
	 * result without checking for null.
	 */
	public Vector<CellKey> submitWorkflow(ClientToServerPipe pipe, WorkflowSubmission submission) {
		// Send Transaction
	    RequestBatch reqBatch;
	    reqBatch = this.application.getSessionManager().createRequestBatch(new SubmitWorkflowRequest(submission), RequestBatch.DB_COMMIT_AFTER_ALL_REQUESTS);
		reqBatch.setRequestDescription("Submit Workflow");
		ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);
		if (this.application.getErrorManager().processErrors(respBatch)) {
		    return new Vector<CellKey>();
		}
		
		Response response = respBatch.getFirstResponse();
		// Any first response that is not a SubmitWorkflowResponse, including null, falls through
		// to the empty vector.
		if ((response != null) && (response instanceof SubmitWorkflowResponse)) {
		    SubmitWorkflowResponse resp = (SubmitWorkflowResponse)response;
		    
		    return resp.getCellKeys();
		}

		return new Vector<CellKey>();		
	}
	
	/**
	 * Context and routing travel together in one GetWorkflowReportRequest; an empty
	 * WorkflowReportSet signals an error or an unexpected response.
	 */
	public WorkflowReportSet getWorkflowReport(ClientToServerPipe pipe, WorkflowContext context, WorkflowRouting routing) {
		// Send Transaction
	    RequestBatch reqBatch;
	    reqBatch = this.application.getSessionManager().createRequestBatch(new GetWorkflowReportRequest(context, routing), RequestBatch.DB_AUTO_COMMIT);
		reqBatch.setRequestDescription("Workflow Report Request");
		ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);
		if (this.application.getErrorManager().processErrors(respBatch)) {
		    return new WorkflowReportSet();
		}
		
		Response response = respBatch.getFirstResponse();
		// The same type check as in submitWorkflow; a null or different response yields the empty
		// set.
		if ((response != null) && (response instanceof GetWorkflowReportResponse)) {
		    GetWorkflowReportResponse resp = (GetWorkflowReportResponse)response;
		    return resp.getWorkFlowReportSet();
		}
		
		return new WorkflowReportSet();
	}
}
