/*
 * Builds new rows for a view from the request's cell data, the view, and the keys the client
 * already has, using the session and locale. It returns the resulting ViewData.
 */
package com.zalvorio.Server.Responders.Operating;

import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewData;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Operating.GetViewNewRowsRequest;
import com.zalvorio.ClientServer.RequestResponse.Operating.GetViewNewRowsResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

public class GetViewNewRowsResponder implements Responder {

	@Override
	public Response processRequest(Request request, Application application, DBConnection dbConnection, Locale locale, Session session) throws Exception {
		// A mismatched request type is answered with the shared general error instead of a cast
		// failure.
		if (!(request instanceof GetViewNewRowsRequest)) {
			return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");
		}
		GetViewNewRowsRequest req = (GetViewNewRowsRequest)request;
		// Unlike responders that pass only the user, this one passes the whole session and the
		// locale, and returns the ViewData unchanged.
		ViewData viewData = application.getCoreDataSource().getNewRows(application, dbConnection, session, locale, req.getCellData(), req.getView(), req.getExistingKeys());
		return new GetViewNewRowsResponse(viewData);
	}

}
