/*
 * Submits a workflow. The request's submission goes to the core data source together with the
 * session and the caller's locale, and the cell keys it returns are sent back to the client in the
 * response.
 */
package com.zalvorio.Server.Responders.Workflow;

import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Data.Operating.Workflow.WorkflowSubmission;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.ClientServer.RequestResponse.Workflow.SubmitWorkflowRequest;
import com.zalvorio.ClientServer.RequestResponse.Workflow.SubmitWorkflowResponse;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;
import java.util.Vector;

public class SubmitWorkflowResponder implements Responder {

    public SubmitWorkflowResponder() {
    }

    public Response processRequest(Request request, Application application, DBConnection dbConnection, Locale locale,
            Session session) throws Exception {
        // A request of any other class produces a general error naming that class, and
        // submitWorkflow is never reached.
        if (!(request instanceof SubmitWorkflowRequest))
            return new GeneralErrorResponse(
                    "S-0011", 
                    "ERR-S-0011",
                    request.getClass().toString(),
                    null,
                    "Server");
        SubmitWorkflowRequest req = (SubmitWorkflowRequest)request;
        WorkflowSubmission submission = req.getSubmission();
        // The caller's locale is forwarded, so any locale-dependent handling of the submission
        // happens inside submitWorkflow.
        Vector<CellKey> cellKeys = application.getCoreDataSource().submitWorkflow(
                                                application,
                                                dbConnection,
                                                session,
                                                locale,
                                                submission);
        // The returned Vector of CellKey is passed through as it is, and exceptions from the
        // submission propagate to the caller.
        return new SubmitWorkflowResponse(cellKeys);
    }
}
