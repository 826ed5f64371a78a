/*
 * Lists journals for the session user, filtered by the version, class outline and year in the
 * request. The request's isAllvy value is forwarded as well, and the data source's JournalsSet is
 * returned.
 */
package com.zalvorio.Server.Responders.Operating;

import com.zalvorio.ClientServer.Data.Operating.Journals.JournalsSet;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Operating.GetJournalsRequest;
import com.zalvorio.ClientServer.RequestResponse.Operating.GetJournalsResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

public class GetJournalsResponder implements Responder {

	@Override
	public Response processRequest(Request request, Application application, DBConnection dbConnection, Locale locale, Session session) throws Exception {
		// A request of any other class is answered with the general error naming that class.
		if (!(request instanceof GetJournalsRequest)) {
			return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");
		}
		GetJournalsRequest req = (GetJournalsRequest)request;
		// The isAllvy value goes through unchanged as the last argument. This responder takes no
		// lock and reads no other request fields.
		JournalsSet journalsSet = application.getCoreDataSource().getJournals(application, dbConnection, session.getUser(), req.getVersion(), req.getClassOutline(), req.getYear(), req.isAllvy());
		return new GetJournalsResponse(journalsSet);
	}

}
