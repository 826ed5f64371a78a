/*
 * Handles a pay-cycle update: a type-checked request's year, version and pay cycles are passed,
 * together with the session's user, to the salary-plan data source, and an empty response
 * acknowledges success.
 */
package com.zalvorio.Server.Responders.SalaryPlan.ModelAdmin;

import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.ModelAdmin.UpdatePayCyclesRequest;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.ModelAdmin.UpdatePayCyclesResponse;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

public class UpdatePayCyclesResponder implements Responder {

	public UpdatePayCyclesResponder() {
		super();
	}

	@Override
	public Response processRequest(Request request, Application app, DBConnection connect, Locale userLocale, Session session) throws Exception {

		// Mismatched request types produce an error response naming the request's runtime class
		// instead of an exception.
		if (!(request instanceof UpdatePayCyclesRequest)) {
			return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");
		}
		UpdatePayCyclesRequest req = (UpdatePayCyclesRequest) request;

		// The acknowledgement below is reached only when this call returns; any exception it
		// throws propagates to the caller.
		app.getSalaryPlanDataSource().updatePayCycles(app, connect, session.getUser(), req.getYear(), req.getVersion(), req.getPayCycles());
		return new UpdatePayCyclesResponse();
	}

}
