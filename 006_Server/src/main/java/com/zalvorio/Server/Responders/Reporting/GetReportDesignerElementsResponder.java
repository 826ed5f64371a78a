/*
 * Returns the elements the report designer can offer. After the type check, the core data source
 * builds a ReportDesignerElements for the session and connection, and it is returned in a
 * GetReportDesignerElementsResponse. No locks are taken and nothing is written, so the call can be
 * repeated freely.
 */
package com.zalvorio.Server.Responders.Reporting;

import com.zalvorio.ClientServer.Data.Reporting.ReportDesignerElements;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Reporting.GetReportDesignerElementsRequest;
import com.zalvorio.ClientServer.RequestResponse.Reporting.GetReportDesignerElementsResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

/**
 * Processes GetReportDesignerElementsRequests.
 *
 */
public class GetReportDesignerElementsResponder implements Responder
{

	public GetReportDesignerElementsResponder()
	{
	}

	public Response processRequest(Request request, Application application, DBConnection connection, Locale locale, Session session)
		throws Exception
	{
		// Any other request type gets a GeneralErrorResponse carrying its class name, instead of
		// failing at the cast.
		if ( !(request instanceof GetReportDesignerElementsRequest) )
			return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");

		GetReportDesignerElementsRequest req = (GetReportDesignerElementsRequest)request;

		// The session and connection are the only inputs that vary from call to call.
		ReportDesignerElements elements = application.getCoreDataSource().getReportDesignerElements(application, connection, session);

		return new GetReportDesignerElementsResponse(elements);
	}

}
