/*
 * Fills in initial data for a salary-plan operation: the operation parameters sent by the client
 * are passed, with the session and the user's locale, to the salary-plan data source, and whatever
 * parameters object it returns is sent back.
 */
package com.zalvorio.Server.Responders.SalaryPlan.Plan;

import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationParameters;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.Plan.GetOperationInitDataRequest;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.Plan.GetOperationInitDataResponse;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.SalaryPlanDatasource;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

public class GetOperationInitDataResponder implements Responder {

	public GetOperationInitDataResponder() {
		super();
	}

	@Override
	public Response processRequest(Request request, Application app, DBConnection connect, Locale userLocale, Session session) throws Exception {
		
		// Requests of any other type get an error response carrying their runtime class name.
		if (!(request instanceof GetOperationInitDataRequest)) {
			return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");
		}
		GetOperationInitDataRequest req = (GetOperationInitDataRequest) request;
		
		SPOperationParameters parameters = req.getOperationParameters();
		
		SalaryPlanDatasource ds = app.getSalaryPlanDataSource();
		// The variable is reassigned to the data source's return value, so the response carries
		// that object, which need not be the one the request held.
		parameters = ds.getOperationInitData(app, connect, session, userLocale, parameters);
	
		return new GetOperationInitDataResponse(parameters);
	}

}
