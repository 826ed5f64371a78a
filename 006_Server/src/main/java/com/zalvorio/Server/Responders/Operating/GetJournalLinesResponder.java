/*
 * Reloads a journal's header and then its lines into the journal object the client sent, then
 * restores the caller's class outline. If the journal is not posted and the session user is a
 * controlling user, it also locks the journal for this session. The response is built from the
 * request's journal.
 */
package com.zalvorio.Server.Responders.Operating;

import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.Operating.Journals.Journal;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Operating.GetJournalLinesRequest;
import com.zalvorio.ClientServer.RequestResponse.Operating.GetJournalLinesResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Managers.Translator;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

public class GetJournalLinesResponder implements Responder {

	@Override
	public Response processRequest(Request request, Application application, DBConnection dbConnection, Locale locale, Session session) throws Exception {
		if (!(request instanceof GetJournalLinesRequest)) {
			return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");
		}
		GetJournalLinesRequest req = (GetJournalLinesRequest)request;
		Journal journal = req.getJournal();
		// keep the caller's class outline across the header and lines reload
		ClassOutline co = journal.getClassOutline();
		// The header is loaded before the lines, and getJournalLines works on the journal after
		// getJournalHeader has run against it.
		application.getCoreDataSource().getJournalHeader(application, dbConnection, session, journal);
		application.getCoreDataSource().getJournalLines(application, dbConnection, session, locale, journal);
		// Without this restore, the outline used for the lock key and returned to the client would
		// be whatever the reloads set.
		journal.setClassOutline(co);
		// Because of short-circuit evaluation, posted journals never reach the controlling-user
		// check and are never locked. The message buffer passed to isControllingUser is discarded.
		if (!journal.isPosted() && journal.isControllingUser(new StringBuffer(), session.getUser(), new Translator(application, locale))) {
			// The lock key is built from stripped clones plus the year and id, the same way as
			// when a journal is created.
			Journal lockable = new Journal(journal.getVersion().cloneStripped(), journal.getClassOutline().cloneStripped(), journal.getYear(), journal.getJournalId());
			application.getLockManager().createObjectLock(lockable, session, false);
			// Records the lock holder on the journal so it travels back to the client.
			journal.setLock(lockable.getLockedBySession());
		}
		return new GetJournalLinesResponse(req.getJournal());
	}

}
