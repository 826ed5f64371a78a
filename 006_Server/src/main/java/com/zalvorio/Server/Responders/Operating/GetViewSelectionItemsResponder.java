/*
 * Asks the data source for the items of a view selection on behalf of the session user and returns
 * the selection it gives back.
 */
package com.zalvorio.Server.Responders.Operating;

import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewSelection;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Operating.GetViewSelectionItemsRequest;
import com.zalvorio.ClientServer.RequestResponse.Operating.GetViewSelectionItemsResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

public class GetViewSelectionItemsResponder implements Responder {

	@Override
	public Response processRequest(Request request, Application application, DBConnection dbConnection, Locale locale, Session session) throws Exception {
		// Any other request type is answered with the general error before the cast.
		if (!(request instanceof GetViewSelectionItemsRequest)) {
			return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");
		}
		GetViewSelectionItemsRequest req = (GetViewSelectionItemsRequest) request;
		ViewSelection viewSelection = req.getViewSelection();
		// The data source's result is cast to ViewSelection and replaces the local reference. The
		// response therefore carries the object the data source returned, which may not be the one
		// the request held.
		viewSelection = (ViewSelection)application.getCoreDataSource().getViewSelectionItems(application, dbConnection, viewSelection, session.getUser());
		return new GetViewSelectionItemsResponse(viewSelection);
	}

}
