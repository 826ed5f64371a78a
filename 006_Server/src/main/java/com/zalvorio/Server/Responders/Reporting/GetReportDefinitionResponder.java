/*
 * Loads a report's definition and, when the request asks for it, locks the report for the session.
 * The data source's return value is not used, so the Report sent back is the request's own
 * instance, filled in by getReportDefinition.
 */
package com.zalvorio.Server.Responders.Reporting;

import com.zalvorio.ClientServer.Data.Reporting.Report;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Reporting.GetReportDefinitionRequest;
import com.zalvorio.ClientServer.RequestResponse.Reporting.GetReportDefinitionResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

/**
 * Processes GetReportDefinitionRequests.
 *
 */
public class GetReportDefinitionResponder implements Responder
{

	public GetReportDefinitionResponder()
	{
	}

	public Response processRequest(Request request, Application application, DBConnection connection, Locale locale, Session session)
		throws Exception
	{
		if ( !(request instanceof GetReportDefinitionRequest) )
			return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");

		GetReportDefinitionRequest req = (GetReportDefinitionRequest)request;
		Report report = req.getReport();

		application.getCoreDataSource().getReportDefinition(application, connection, session, report);

		// The lock is taken on a stripped clone instead of the full report. The session the clone
		// records as lock holder is then copied into the returned report. The boolean result of
		// createObjectLock is not checked.
		if ( req.isRequestLock() ) {
			Report lockable = report.cloneStripped();
			application.getLockManager().createObjectLock(lockable, session, false);
			report.setLock(lockable.getLockedBySession());
		}

		return new GetReportDefinitionResponse(report);
	}

}
