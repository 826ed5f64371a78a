/*
 * Deletes the journal named in the request for the session user and answers with an empty
 * response. This method takes or releases no lock.
 */
package com.zalvorio.Server.Responders.Operating;

import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Operating.DeleteJournalRequest;
import com.zalvorio.ClientServer.RequestResponse.Operating.DeleteJournalResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

public class DeleteJournalResponder implements Responder {

	@Override
	public Response processRequest(Request request, Application application, DBConnection dbConnection, Locale locale, Session session) throws Exception {
		// A non-matching request type is answered with a general error carrying the request's
		// runtime class name.
		if (!(request instanceof DeleteJournalRequest)) {
			return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");
		}
		DeleteJournalRequest req = (DeleteJournalRequest)request;
		// An exception from deleteJournal propagates out of processRequest, so the client gets no
		// DeleteJournalResponse in that case.
		application.getCoreDataSource().deleteJournal(application, dbConnection, session.getUser(), req.getJournal());
		return new DeleteJournalResponse();
	}

}
