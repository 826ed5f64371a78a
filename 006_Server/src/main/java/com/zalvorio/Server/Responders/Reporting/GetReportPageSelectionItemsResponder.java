/*
 * Fills in the selectable items of a report page selection. The ReportPageSelection from the
 * request is passed, with the session's user, to the core data source, and that same object is
 * sent back in the response. Because the data source's return value is ignored, the items have to
 * be placed into the passed object itself.
 */
package com.zalvorio.Server.Responders.Reporting;

import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportPageSelection;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Reporting.GetReportPageSelectionItemsRequest;
import com.zalvorio.ClientServer.RequestResponse.Reporting.GetReportPageSelectionItemsResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

/**
 * Processes GetReportPageSelectionItemsRequests.
 *
 */
public class GetReportPageSelectionItemsResponder implements Responder
{

	public GetReportPageSelectionItemsResponder()
	{
	}

	public Response processRequest(Request request, Application application, DBConnection connection, Locale locale, Session session)
		throws Exception
	{
		// A request of another type returns a GeneralErrorResponse with its class name rather than
		// throwing at the cast.
		if ( !(request instanceof GetReportPageSelectionItemsRequest) )
			return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");

		GetReportPageSelectionItemsRequest req = (GetReportPageSelectionItemsRequest)request;

		ReportPageSelection reportPageSelection = req.getReportPageSelection();


		// Only the session's user is passed here, whereas most data source calls in this package
		// receive the whole session.
		application.getCoreDataSource().getReportPageSelectionItems(application, connection, reportPageSelection, session.getUser());

		return new GetReportPageSelectionItemsResponse(reportPageSelection);
	}

}
