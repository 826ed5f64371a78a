/*
 * Loads stored reports that the client asks for. The reports in the request go to the core data
 * source's getStoredReports with the session, and the list it returns replaces the request's list
 * in the LoadStoredReportsResponse. Any failure surfaces as an exception from the data source.
 */
package com.zalvorio.Server.Responders.Reporting;

import com.zalvorio.ClientServer.Data.Reporting.Report;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Reporting.LoadStoredReportsRequest;
import com.zalvorio.ClientServer.RequestResponse.Reporting.LoadStoredReportsResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.List;
import java.util.Locale;

/**
 * Processes LoadStoredReportsRequests.
 *
 */
public class LoadStoredReportsResponder implements Responder
{

	public LoadStoredReportsResponder()
	{
	}

	public Response processRequest(Request request, Application application, DBConnection connection, Locale locale, Session session)
		throws Exception
	{
		// Any other request type gets a GeneralErrorResponse carrying its class name, instead of
		// failing at the cast.
		if ( !(request instanceof LoadStoredReportsRequest) )
			return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");

		LoadStoredReportsRequest req = (LoadStoredReportsRequest)request;

		List<Report> reports = req.getReports();

		// After this reassignment the response holds the data source's list, which may be a
		// different object from the one the client sent.
		reports = application.getCoreDataSource().getStoredReports(application, connection, session, reports);

		return new LoadStoredReportsResponse(reports);
	}

}
