/*
 * Distributes stored reports. The report list from the request is passed unchanged, with the
 * session and connection, to the core data source's distributeStoredReports. An empty
 * DistributeStoredReportsResponse then signals completion. The response carries no data, so a
 * failure can reach the client only through an exception thrown by the data source.
 */
package com.zalvorio.Server.Responders.Reporting;

import com.zalvorio.ClientServer.Data.Reporting.Report;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Reporting.DistributeStoredReportsRequest;
import com.zalvorio.ClientServer.RequestResponse.Reporting.DistributeStoredReportsResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.List;
import java.util.Locale;

/**
 * Processes DistributeStoredReportsRequests.
 *
 */
public class DistributeStoredReportsResponder implements Responder
{

	public DistributeStoredReportsResponder()
	{
	}

	public Response processRequest(Request request, Application application, DBConnection connection, Locale locale, Session session)
		throws Exception
	{
		// A request of the wrong type yields a GeneralErrorResponse holding its class name instead
		// of a ClassCastException.
		if ( !(request instanceof DistributeStoredReportsRequest) )
			return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");

		DistributeStoredReportsRequest req = (DistributeStoredReportsRequest)request;

		List<Report> reports = req.getReports();

		application.getCoreDataSource().distributeStoredReports(application, connection, session, reports);

		return new DistributeStoredReportsResponse();
	}

}
