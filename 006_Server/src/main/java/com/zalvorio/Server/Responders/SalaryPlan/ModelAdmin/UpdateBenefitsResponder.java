/*
 * Handles a benefits update: after a type check, the year, version and benefits from the request,
 * plus the session's user, go to the salary-plan data source, and an empty acknowledgement is
 * returned.
 */
package com.zalvorio.Server.Responders.SalaryPlan.ModelAdmin;

import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.ModelAdmin.UpdateBenefitsRequest;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.ModelAdmin.UpdateBenefitsResponse;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

public class UpdateBenefitsResponder implements Responder {

	public UpdateBenefitsResponder() {
		super();
	}

	@Override
	public Response processRequest(Request request, Application app, DBConnection connect, Locale userLocale, Session session) throws Exception {

		// A wrong request type yields an error response naming the request's runtime class, not an
		// exception.
		if (!(request instanceof UpdateBenefitsRequest)) {
			return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");
		}
		UpdateBenefitsRequest req = (UpdateBenefitsRequest) request;

		// Exceptions from the data source propagate to the caller; the acknowledgement is built
		// only if this call returns.
		app.getSalaryPlanDataSource().updateBenefits(app, connect, session.getUser(), req.getYear(), req.getVersion(), req.getBenefits());
		return new UpdateBenefitsResponse();
	}

}
