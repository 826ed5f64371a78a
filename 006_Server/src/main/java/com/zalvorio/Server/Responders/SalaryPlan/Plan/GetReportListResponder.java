/*
 * Looks up the report schemes for a salary-plan year and version: the request is type-checked and
 * cast, its year and version go with the session to the data source, and the returned scheme set
 * is wrapped in a response.
 */
package com.zalvorio.Server.Responders.SalaryPlan.Plan;

import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Report.SPReportSchemeSet;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.Plan.GetReportListRequest;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.Plan.GetReportListResponse;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

public class GetReportListResponder implements Responder {

	public GetReportListResponder() {
		super();
	}

	@Override
	public Response processRequest(Request request, Application app, DBConnection connect, Locale userLocale, Session session) throws Exception {
		// A request of another type is answered with an error response naming its runtime class.
		if (!(request instanceof GetReportListRequest)) {
			return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");
		}

		GetReportListRequest req = (GetReportListRequest) request;
		
		// Exceptions raised here propagate out of processRequest rather than becoming an error
		// response.
		SPReportSchemeSet reportList = app.getSalaryPlanDataSource().getReportList(app, connect, session, req.getYear(), req.getVersion());
		return new GetReportListResponse(reportList);
	}

}
