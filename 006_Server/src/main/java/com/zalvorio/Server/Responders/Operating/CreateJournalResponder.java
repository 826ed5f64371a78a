/*
 * Creates the journal sent by the client. Only if creation succeeds does it lock the new journal
 * for this session. The response's id, message and lock holder are all read from the journal
 * object after the data source has worked on it.
 */
package com.zalvorio.Server.Responders.Operating;

import com.zalvorio.ClientServer.Data.Operating.Journals.Journal;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Operating.CreateJournalRequest;
import com.zalvorio.ClientServer.RequestResponse.Operating.CreateJournalResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

public class CreateJournalResponder implements Responder {

	@Override
	public Response processRequest(Request request, Application application, DBConnection dbConnection, Locale locale, Session session) throws Exception {
		if (!(request instanceof CreateJournalRequest)) {
			return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");
		}
		CreateJournalRequest req = (CreateJournalRequest)request;
		Journal journal = req.getJournal();
		// The journal is passed by reference, so the id and message read below come from it. The
		// last argument decides whether the id is generated by a server add-in.
		boolean ret = application.getCoreDataSource().createJournal(application, dbConnection, session, journal, locale, req.isGenerateIdFromServerAddIn());
		if (ret) {
			// The lock key is built from stripped clones of the version and class outline plus the
			// year and id. It therefore uses the id as it stands after createJournal.
			Journal lockable = new Journal(journal.getVersion().cloneStripped(), journal.getClassOutline().cloneStripped(), journal.getYear(), journal.getJournalId());
			application.getLockManager().createObjectLock(lockable, session, false);
			// Copies the lock holder back onto the journal so the response can report it through
			// getLockedBySession.
			journal.setLock(lockable.getLockedBySession());
		}
		// When ret is false no lock is attempted, and the reported lock holder is whatever the
		// journal arrived with.
		return new CreateJournalResponse(journal.getJournalId(), ret, journal.getMessage(), journal.getLockedBySession());
	}

}
