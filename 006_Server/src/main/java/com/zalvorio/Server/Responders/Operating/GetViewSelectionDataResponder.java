/*
 * Retrieves data for the view selection sent by the client, using the session and locale, and
 * returns it as ViewData.
 */
package com.zalvorio.Server.Responders.Operating;

import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewData;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewSelection;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Operating.GetViewSelectionDataRequest;
import com.zalvorio.ClientServer.RequestResponse.Operating.GetViewSelectionDataResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

public class GetViewSelectionDataResponder implements Responder {

	@Override
	public Response processRequest(Request request, Application application, DBConnection dbConnection, Locale locale, Session session) throws Exception {
		// An unexpected request class is reported back as a general error rather than causing a
		// cast failure.
		if (!(request instanceof GetViewSelectionDataRequest)) {
			return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");
		}
		GetViewSelectionDataRequest req = (GetViewSelectionDataRequest)request;
		ViewSelection viewSelection = req.getViewSelection();
		// The flags true, true, false and the null argument are fixed here, so every call uses the
		// same options. Their meaning is set by getViewSelectionData, and changing them changes
		// what every client receives.
		ViewData viewData = application.getCoreDataSource().getViewSelectionData(application, dbConnection, viewSelection, session,
				true, true, false, null, locale);
		return new GetViewSelectionDataResponse(viewData);
	}
	
}
