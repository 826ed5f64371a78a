/*
 * Returns workflow element items for a workflow context: the request is type-checked, its context
 * is passed with the connection and session to the core datasource, and the list that comes back
 * is sent unchanged in the response.
 */
package com.zalvorio.Server.Responders.CapitalPlan.Reporting;

import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowContext;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.CapitalPlan.Reporting.GetFinalizedWorkflowProjectRequest;
import com.zalvorio.ClientServer.RequestResponse.CapitalPlan.Reporting.GetFinalizedWorkflowProjectResponse;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CoreDatasource;
import com.zalvorio.Server.Responders.Responder;

import java.util.List;
import java.util.Locale;

public class GetFinalizedWorkflowProjectResponder implements Responder
{
    public Response processRequest(Request request, Application app, DBConnection dbs, Locale locale, Session session) throws Exception
    {
        // Any request of another class is answered with a general error response that names the
        // received class, and no datasource call is made.
        if(!(request instanceof GetFinalizedWorkflowProjectRequest))
            return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");
        GetFinalizedWorkflowProjectRequest req = (GetFinalizedWorkflowProjectRequest)request;
        WorkflowContext context = req.getContext();
        CoreDatasource coreDS = app.getCoreDataSource();
        // Whatever list the core datasource returns for this context, including an empty one, is
        // passed on as is; this responder adds no filtering of its own.
        List<ElementItem> nonFinal = coreDS.getWorkflowElementItemsFinalized(app, dbs, session, context);
        return new GetFinalizedWorkflowProjectResponse(nonFinal);
    }
}
