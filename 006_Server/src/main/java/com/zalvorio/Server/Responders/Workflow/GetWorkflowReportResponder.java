/*
 * Fetches a workflow report set for the calling session. After the request type check, the
 * request's context and routing are passed with the session to the core data source, and the
 * resulting set is wrapped unchanged in the response.
 */
package com.zalvorio.Server.Responders.Workflow;

import com.zalvorio.ClientServer.Data.Operating.Workflow.WorkflowReportSet;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.ClientServer.RequestResponse.Workflow.GetWorkflowReportRequest;
import com.zalvorio.ClientServer.RequestResponse.Workflow.GetWorkflowReportResponse;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

public class GetWorkflowReportResponder implements Responder {

    public GetWorkflowReportResponder() {
    }

    public Response processRequest(Request request, Application application, DBConnection dbConnection, Locale locale,
            Session session) throws Exception {
        // A mismatched request type returns a general error with the received class name instead
        // of a report.
        if (!(request instanceof GetWorkflowReportRequest))
            return new GeneralErrorResponse(
                    "S-0011", 
                    "ERR-S-0011",
                    request.getClass().toString(),
                    null,
                    "Server");
        GetWorkflowReportRequest req = (GetWorkflowReportRequest)request;
        // No filtering or null check happens here, so whatever set the data source returns,
        // including null, is what the client receives.
        WorkflowReportSet set = application.getCoreDataSource().getWorkflowReport(application, dbConnection, session, 
            req.getContext(), req.getRouting());
        return new GetWorkflowReportResponse(set);
    }
}
