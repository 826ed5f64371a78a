/*
 * Passes the journal from an UpdateJournalRequest to the core data source's updateJournal,
 * together with the session's user and the locale. It then returns an empty UpdateJournalResponse,
 * and any other request type gets the S-0011 general error.
 */
package com.zalvorio.Server.Responders.Operating;

import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Operating.UpdateJournalRequest;
import com.zalvorio.ClientServer.RequestResponse.Operating.UpdateJournalResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

public class UpdateJournalResponder implements Responder{

	@Override
	public Response processRequest(Request request, Application application,
			DBConnection connection, Locale locale, Session session) throws Exception {
		if(!(request instanceof UpdateJournalRequest)){
			return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");
		}
		UpdateJournalRequest req = (UpdateJournalRequest)request;
		// Only the user is taken from the session here, while posting passes the whole session.
		// Nothing is read back from updateJournal, so a failure reaches the caller only as an
		// exception thrown out of processRequest.
		application.getCoreDataSource().updateJournal(application, connection, session.getUser(), req.getJournal(), locale);
		return new UpdateJournalResponse();
	}
}
