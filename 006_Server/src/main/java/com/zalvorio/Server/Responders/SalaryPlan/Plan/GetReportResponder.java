/*
 * Produces a salary-plan report: a type-checked request's single parameter object, with the
 * session and the user's locale, goes to the data source, which returns a list of spreadsheet
 * models; that list is sent back in one response.
 */
package com.zalvorio.Server.Responders.SalaryPlan.Plan;

import com.zalvorio.ClientServer.Data.General.SimpleReport.SimpleSpreadsheetModel;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.Plan.GetReportRequest;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.Plan.GetReportResponse;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.List;
import java.util.Locale;

public class GetReportResponder implements Responder {

	public GetReportResponder() {
		super();
	}

	@Override
	public Response processRequest(Request request, Application app, DBConnection connect, Locale userLocale, Session session) throws Exception {

		// Other request types get an error response naming their runtime class instead of an
		// exception.
		if (!(request instanceof GetReportRequest)) {
			return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");
		}

		GetReportRequest req = (GetReportRequest) request;

		// The report may span several spreadsheet models; the list is forwarded as the data source
		// returns it.
		List<SimpleSpreadsheetModel> reportModels = app.getSalaryPlanDataSource().getReport(app, connect, session, userLocale, req.getParameter());

		return new GetReportResponse(reportModels);
	}

}
