/*
 * Handles a compensation-type update: the request is type-checked and cast, then its year, version
 * and comp types go with the session's user to the salary-plan data source, and an empty response
 * acknowledges the call.
 */
package com.zalvorio.Server.Responders.SalaryPlan.ModelAdmin;

import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.ModelAdmin.UpdateCompTypesRequest;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.ModelAdmin.UpdateCompTypesResponse;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

public class UpdateCompTypesResponder implements Responder {

	public UpdateCompTypesResponder() {
		super();
	}

	@Override
	public Response processRequest(Request request, Application app, DBConnection connect, Locale userLocale,	Session session) throws Exception {

		// Any other request type is answered with an error response carrying its runtime class
		// name rather than with an exception.
		if (!(request instanceof UpdateCompTypesRequest)) {
			return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");
		}
		UpdateCompTypesRequest req = (UpdateCompTypesRequest) request;

		// If the data source throws, the exception leaves processRequest and no acknowledgement is
		// sent.
		app.getSalaryPlanDataSource().updateCompTypes(app, connect, session.getUser(), req.getYear(), req.getVersion(), req.getCompTypes());
		return new UpdateCompTypesResponse();
	}

}
