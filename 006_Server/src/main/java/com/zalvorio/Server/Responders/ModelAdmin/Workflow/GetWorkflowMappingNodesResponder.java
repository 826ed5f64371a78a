/*
 * Serves a request for the nodes of one workflow mapping. It checks the request type, passes the
 * request's mapping and the session user to the core data source, and sends that same mapping
 * reference back to the client.
 */
package com.zalvorio.Server.Responders.ModelAdmin.Workflow;

import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Workflow.GetWorkflowMappingNodesRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Workflow.GetWorkflowMappingNodesResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

public class GetWorkflowMappingNodesResponder implements Responder {

	@Override
	public Response processRequest(Request request, Application application, DBConnection dbConnection, Locale locale, Session session) throws Exception {
		// A request of any other type gets a general error naming its runtime class, so the cast
		// below never fails.
		if (!(request instanceof GetWorkflowMappingNodesRequest)) {
			return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");
		}
		GetWorkflowMappingNodesRequest req = (GetWorkflowMappingNodesRequest)request;
		// The call's return value is not kept. Any nodes reach the client only through changes the
		// data source makes to the mapping object passed in here.
		application.getCoreDataSource().getWorkflowMappingNodes(application, dbConnection, session.getUser(), req.getMapping());
		return new GetWorkflowMappingNodesResponse(req.getMapping());
	}
	
}
