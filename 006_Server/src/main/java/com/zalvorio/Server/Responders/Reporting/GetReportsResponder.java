/*
 * Returns the set of reports visible to the session and registers the session as having entered
 * the reports navigator. The ReportSet comes from the core data source. Then any
 * ReportsNavigatorEntranceLock the session already holds is released and a new one is created, so
 * every GetReportsRequest leaves the session with a fresh entrance lock.
 */
package com.zalvorio.Server.Responders.Reporting;

import com.zalvorio.ClientServer.Data.Locking.ReportsNavigatorEntranceLock;
import com.zalvorio.ClientServer.Data.Reporting.ReportSet;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Reporting.GetReportsRequest;
import com.zalvorio.ClientServer.RequestResponse.Reporting.GetReportsResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

/**
 * Processes GetReportsRequests.
 *
 */
public class GetReportsResponder implements Responder
{

	public GetReportsResponder()
	{
	}

	public Response processRequest(Request request, Application application, DBConnection connection, Locale locale, Session session)
		throws Exception
	{
		// Any other request type gets a GeneralErrorResponse naming its class instead of a
		// ClassCastException.
		if ( !(request instanceof GetReportsRequest) )
			return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");

		GetReportsRequest req = (GetReportsRequest)request;

		ReportSet reportSet = application.getCoreDataSource().getReports(application, connection, session);

		// replace any entrance lock this session already held with a fresh one
		application.getLockManager().releaseLock(new ReportsNavigatorEntranceLock(session), session);
		// The lock is created only after the report set has been read, so if getReports throws,
		// the session's earlier entrance lock is kept.
		application.getLockManager().createObjectLock(new ReportsNavigatorEntranceLock(session), session, false);

		return new GetReportsResponse(reportSet);
	}

}
