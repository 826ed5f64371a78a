/*
 * Applies a client's workflow edits in a single data source call. The edits are deleted and
 * changed routings, deleted and changed mappings, and contexts, all taken from the request and
 * tagged with the session user. The response carries no data.
 */
package com.zalvorio.Server.Responders.ModelAdmin.Workflow;

import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Workflow.UpdateWorkflowParamsRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Workflow.UpdateWorkflowParamsResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

public class UpdateWorkflowParamsResponder implements Responder {

	@Override
	public Response processRequest(Request request, Application application, DBConnection dbConnection, Locale locale, Session session) throws Exception {
		// A type check comes before the cast, so a mismatched request returns an error response
		// instead of throwing.
		if (!(request instanceof UpdateWorkflowParamsRequest)) {
			return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");
		}
		UpdateWorkflowParamsRequest req = (UpdateWorkflowParamsRequest)request;
		// Nothing here catches exceptions, so a failure inside updateWorkflowParams propagates out
		// of processRequest, and no UpdateWorkflowParamsResponse is built.
		application.getCoreDataSource().updateWorkflowParams(application, dbConnection, session.getUser(), req.getDeletedRoutings(), 
				req.getRoutings(), req.getDeletedMappings(), req.getMappings(), req.getContexts());
		return new UpdateWorkflowParamsResponse();
	}

}
