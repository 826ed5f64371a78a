/*
 * Handles a groups update: once the request is confirmed to be of the expected type, its year,
 * version and groups are handed, with the session's user, to the salary-plan data source, and an
 * empty acknowledgement follows.
 */
package com.zalvorio.Server.Responders.SalaryPlan.ModelAdmin;

import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.ModelAdmin.UpdateGroupsRequest;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.ModelAdmin.UpdateGroupsResponse;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

public class UpdateGroupsResponder implements Responder {

	public UpdateGroupsResponder() {
		super();
	}

	@Override
	public Response processRequest(Request request, Application app, DBConnection connect, Locale userLocale, Session session) throws Exception {

		// A request of a different type gets an error response that names its runtime class.
		if (!(request instanceof UpdateGroupsRequest)) {
			return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");
		}
		UpdateGroupsRequest req = (UpdateGroupsRequest) request;

		// Exceptions from the data source propagate out of processRequest, so the acknowledgement
		// means this call returned normally.
		app.getSalaryPlanDataSource().updateGroups(app, connect, session.getUser(), req.getYear(), req.getVersion(), req.getGroups());
		return new UpdateGroupsResponse();
	}

}
