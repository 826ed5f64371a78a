/*
 * Validates one journal line through the core data source and sends that same line object back in
 * a ValidateJournalLineResponse. Requests of any other type get the S-0011 general error.
 */
package com.zalvorio.Server.Responders.Operating;

import com.zalvorio.ClientServer.Data.Operating.Journals.JournalLine;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Operating.ValidateJournalLineRequest;
import com.zalvorio.ClientServer.RequestResponse.Operating.ValidateJournalLineResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

public class ValidateJournalLineResponder implements Responder {

	@Override
	public Response processRequest(Request request, Application application,
			DBConnection connection, Locale locale, Session session) throws Exception {
		if(!(request instanceof ValidateJournalLineRequest)){
			return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");
		}
		ValidateJournalLineRequest req = (ValidateJournalLineRequest)request;
		JournalLine line = req.getJournalLine();
		// No return value from validateJournalLine is used. Results reach the client only through
		// changes made to this line object, which is the instance placed in the response, and a
		// failure leaves as an exception.
		application.getCoreDataSource().validateJournalLine(application, connection, session, locale, line);
		return new ValidateJournalLineResponse(line);
	}

}
