/*
 * Runs automatic line generation for the journal in the request, passing the full session and
 * locale. It returns the text the data source produced together with the data source's boolean
 * result.
 */
package com.zalvorio.Server.Responders.Operating;

import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Operating.AutoGenJournalLinesRequest;
import com.zalvorio.ClientServer.RequestResponse.Operating.AutoGenJournalLinesResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

public class AutoGenJournalLinesResponder implements Responder {

	@Override
	public Response processRequest(Request request, Application application, DBConnection dbConnection, Locale locale, Session session) throws Exception {
		if (!(request instanceof AutoGenJournalLinesRequest)) {
			return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");
		}
		AutoGenJournalLinesRequest req = (AutoGenJournalLinesRequest)request;
		// The buffer is an out parameter. Whatever the data source appends becomes the response
		// message, and the message is an empty string if nothing is appended.
		StringBuffer message = new StringBuffer();
		// The boolean result goes to the response unchanged as its includeLines flag.
		boolean includeLines = application.getCoreDataSource().autoGenJournalLines(application, dbConnection, session, locale, req.getJournal(), message);
		return new AutoGenJournalLinesResponse(message.toString(), includeLines);
	}

}
