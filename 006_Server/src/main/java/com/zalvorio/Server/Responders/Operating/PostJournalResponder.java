/*
 * Handles a journal posting request by checking the request type, asking the core data source to
 * post the journal, and wrapping the outcome in a PostJournalResponse. The response carries the
 * posted flag, any text the data source appended to the message buffer, the reversing journal when
 * the journal is marked reversing, and the journal's reload flag.
 */
package com.zalvorio.Server.Responders.Operating;

import com.zalvorio.ClientServer.Data.Operating.Journals.Journal;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Operating.PostJournalRequest;
import com.zalvorio.ClientServer.RequestResponse.Operating.PostJournalResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

public class PostJournalResponder implements Responder{

	@Override
	public Response processRequest(Request request, Application application,
			DBConnection connection, Locale locale, Session session) throws Exception {
		// Any other request type gets the general S-0011 error with the actual class name, so the
		// cast below is never reached for it.
		if(!(request instanceof PostJournalRequest)){
			return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");
		}
		PostJournalRequest req = (PostJournalRequest)request;

		// postJournal appends its messages here. The buffer is converted to a string even when
		// nothing was added, so the response then carries an empty string.
		StringBuffer messages = new StringBuffer();
		Journal journal =  req.getJournal();
		boolean posted = application.getCoreDataSource().postJournal(application, connection, session, locale, req.getJournal(), messages);
		Journal reversingJournal = null;
		// The reversing journal is read only after postJournal returns. A journal that is not
		// marked reversing sends null in its place.
		if(journal.isReversing())
			reversingJournal = journal.getReversingJournal();
		return new PostJournalResponse(posted, messages.toString(), reversingJournal, journal.isReload());
	}

}
