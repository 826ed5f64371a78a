/*
 * Lists the stored reports available to the session. After the type check, the core data source's
 * getStoredReportList is called with the session and connection, and the list it returns is passed
 * as is in a GetStoredReportsListResponse. No locks are involved and nothing is changed.
 */
package com.zalvorio.Server.Responders.Reporting;

import com.zalvorio.ClientServer.Data.Reporting.Report;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Reporting.GetStoredReportsListRequest;
import com.zalvorio.ClientServer.RequestResponse.Reporting.GetStoredReportsListResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.List;
import java.util.Locale;

/**
 * Processes GetStoredReportsListRequests.
 *
 */
public class GetStoredReportsListResponder implements Responder
{

	public GetStoredReportsListResponder()
	{
	}

	public Response processRequest(Request request, Application application, DBConnection connection, Locale locale, Session session)
		throws Exception
	{
		// A request of the wrong type is answered with a GeneralErrorResponse holding its class
		// name, so the cast cannot throw.
		if ( !(request instanceof GetStoredReportsListRequest) )
			return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");

		GetStoredReportsListRequest req = (GetStoredReportsListRequest)request;

		// The data source chooses the entries from the session alone, since no reports are sent
		// in.
		List<Report> reports = application.getCoreDataSource().getStoredReportList(application, connection, session);

		return new GetStoredReportsListResponse(reports);
	}

}
