/*
 * Cancels a report extract for the calling session. After the type check, the request's report
 * goes with the session and locale to the core data source's cancelReportExtract, and an empty
 * CancelReportExtractResponse signals completion. Any exception from the data source leaves
 * processRequest unchanged rather than becoming an error response.
 */
package com.zalvorio.Server.Responders.Reporting;

import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Reporting.CancelReportExtractRequest;
import com.zalvorio.ClientServer.RequestResponse.Reporting.CancelReportExtractResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

/**
 * Processes CancelReportExtractRequest.
 *
 */
public class CancelReportExtractResponder implements Responder
{

	public CancelReportExtractResponder()
	{
	}

	public Response processRequest(Request request, Application application, DBConnection connection, Locale locale, Session session)
		throws Exception
	{
		// A request of any other type gets a GeneralErrorResponse carrying its runtime class name,
		// instead of failing with a ClassCastException at the cast below.
		if ( !(request instanceof CancelReportExtractRequest) )
			return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");

		CancelReportExtractRequest req = (CancelReportExtractRequest)request;

		application.getCoreDataSource().cancelReportExtract(application, connection, session, locale, req.getReport());

		return new CancelReportExtractResponse();
	}

}
