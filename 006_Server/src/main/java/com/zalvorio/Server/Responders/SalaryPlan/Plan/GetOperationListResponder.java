/*
 * Returns the list of salary-plan operations for the session: after a type check it asks the data
 * source for the list, passing the whole session rather than just its user, and wraps the result
 * in a response.
 */
package com.zalvorio.Server.Responders.SalaryPlan.Plan;

import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperation;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.Plan.GetOperationListRequest;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.Plan.GetOperationListResponse;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.List;
import java.util.Locale;

public class GetOperationListResponder implements Responder {

	public GetOperationListResponder() {
		super();
	}

	@Override
	public Response processRequest(Request request, Application app, DBConnection connect, Locale userLocale, Session session) throws Exception {

		// No fields of the request are read, so this check is its only use; other request types
		// get an error response naming their class.
		if (!(request instanceof GetOperationListRequest)) {
			return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");
		}

		List<SPOperation> operations = app.getSalaryPlanDataSource().getOperationList(app, connect, session);
		return new GetOperationListResponse(operations);
	}

}
