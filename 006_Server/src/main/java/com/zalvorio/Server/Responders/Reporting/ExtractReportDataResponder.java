/*
 * Extracts a report's data while the client waits. The request's report, with the session and
 * locale, goes to the core data source's extractReportDataOnLine, and the ReportData it returns is
 * wrapped in an ExtractReportDataResponse. Nothing is stored or locked here; the result depends
 * entirely on the data source call.
 */
package com.zalvorio.Server.Responders.Reporting;

import com.zalvorio.ClientServer.Data.Reporting.Report;
import com.zalvorio.ClientServer.Data.Reporting.Views.ReportData;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Reporting.ExtractReportDataRequest;
import com.zalvorio.ClientServer.RequestResponse.Reporting.ExtractReportDataResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

/**
 * Processes ExtractReportDataRequests.
 *
 */
public class ExtractReportDataResponder implements Responder
{

	public ExtractReportDataResponder()
	{
	}

	public Response processRequest(Request request, Application application, DBConnection connection, Locale locale, Session session)
		throws Exception
	{
		// Any other request type is answered with a GeneralErrorResponse naming its class, so the
		// cast below cannot fail.
		if ( !(request instanceof ExtractReportDataRequest) )
			return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");

		ExtractReportDataRequest req = (ExtractReportDataRequest)request;
		Report report = req.getReport();
		
		// The call returns only once the data has been produced, and the response holds exactly
		// the object it returns.
		ReportData reportData = application.getCoreDataSource().extractReportDataOnLine(application, connection, session, locale, report);

		return new ExtractReportDataResponse(reportData);
	}

}
