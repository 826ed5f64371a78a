/*
 * Runs a salary-plan operation: the request's parameters, with the session and the user's locale,
 * go to the data source, and the operation status it returns is wrapped in the response.
 */
package com.zalvorio.Server.Responders.SalaryPlan.Plan;

import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationStatus;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.Plan.RunOperationRequest;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.Plan.RunOperationResponse;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

public class RunOperationResponder implements Responder {

	public RunOperationResponder() {
		super();
	}

	@Override
	public Response processRequest(Request request, Application app, DBConnection connect, Locale userLocale, Session session) throws Exception {
		// A request of any other type is answered with an error response naming its runtime class.
		if (!(request instanceof RunOperationRequest)) {
			return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");
		}
		RunOperationRequest req = (RunOperationRequest) request;

		// This variable holds the operation status, not a Response; exceptions from the run
		// propagate to the caller.
		SPOperationStatus response = app.getSalaryPlanDataSource().runOperation(app, connect, session, userLocale, req.getParameters());

		return new RunOperationResponse(response);
	}

}
