/*
 * Deletes the stored reports listed in the request. After the type check, the whole list goes with
 * the session and connection to the core data source's deleteStoredReports, and an empty
 * DeleteStoredReportsResponse is returned. This responder makes no lock or existence checks of its
 * own, and failures reach the caller only as exceptions.
 */
package com.zalvorio.Server.Responders.Reporting;

import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Reporting.DeleteStoredReportsRequest;
import com.zalvorio.ClientServer.RequestResponse.Reporting.DeleteStoredReportsResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

/**
 * Processes DeleteStoredReportsRequests.
 *
 */
public class DeleteStoredReportsResponder implements Responder
{

	public DeleteStoredReportsResponder()
	{
	}

	public Response processRequest(Request request, Application application, DBConnection connection, Locale locale, Session session)
		throws Exception
	{
		// Any other request type is answered with a GeneralErrorResponse naming its class, so the
		// cast below cannot throw.
		if ( !(request instanceof DeleteStoredReportsRequest) )
			return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");

		DeleteStoredReportsRequest req = (DeleteStoredReportsRequest)request;

		application.getCoreDataSource().deleteStoredReports(application, connection, session, req.getReports());

		return new DeleteStoredReportsResponse();
	}

}
