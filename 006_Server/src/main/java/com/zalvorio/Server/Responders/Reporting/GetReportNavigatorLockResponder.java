package com.zalvorio.Server.Responders.Reporting;

import com.zalvorio.ClientServer.Data.Locking.Lock;
import com.zalvorio.ClientServer.Data.Locking.ReportsNavigatorEntranceLock;
import com.zalvorio.ClientServer.Data.Locking.ReportsNavigatorLock;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Interfaces.Lockable;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Reporting.GetReportNavigatorLockRequest;
import com.zalvorio.ClientServer.RequestResponse.Reporting.GetReportNavigatorLockResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

/**
 * Processes GetReportNavigatorLockRequests.
 *
 */
public class GetReportNavigatorLockResponder implements Responder
{

	public GetReportNavigatorLockResponder()
	{
	}

	/**
	 * Each path returns changeLock; its lock session shows whether the caller got update rights or
	 * who holds them.
	 */
	public Response processRequest(Request request, Application application, DBConnection connection, Locale locale, Session session)
		throws Exception
	{
		if ( !(request instanceof GetReportNavigatorLockRequest) )
			return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");

		GetReportNavigatorLockRequest req = (GetReportNavigatorLockRequest)request;

/**
 * Only 1 session at a time may have the Reports navigator open for update.
 *
 * Therefore, a session must obtain a lock of the ReportsNavigatorLock
 * object.
 *
 * Sessions hold a lock of class ReportsNavigatorEntranceLock.
 * This object has a flag to disallow anyone trying to make
 * changes to the Reports Navigator, other than the session
 * with the lock on it.
 *
 * Sessions that do not obtain the ReportsNavigatorLock
 * enter the Reports Navigator as view-only users.
 *
 */

		// create result object and reset it to indicate failure,
		//  until everything completes successfully
		ReportsNavigatorEntranceLock entranceLock = new ReportsNavigatorEntranceLock(session);

		ReportsNavigatorLock changeLock = new ReportsNavigatorLock();
		// Until a real holder is known, the lock shows a placeholder session numbered 0 with user
		// "XXX", which the client sees as not obtained.
		changeLock.setLock(new Session(0, new User("XXX", "")));

		// The entrance lock is created by GetReportsResponder, so a session that has not fetched
		// the report list always enters read-only.
		Lockable lockable = application.getLockManager().locateLock(entranceLock);

			// if no entrance lock exists for this session, then it
			//  can enter the navigator but not for update
			if ( lockable == null )
				return new GetReportNavigatorLockResponse(changeLock);

		entranceLock = (ReportsNavigatorEntranceLock)lockable;

			// if object exists, but this session is not allowed to
			//  become the updater, then this session should
			//  enter as read-only, and may not obtain a lock
			//  on the ReportsNavigatorLock object
			if ( !entranceLock.isAllowNavigatorUpdates() ) {

				// show who has the lock
				changeLock.setLock(entranceLock.getChangeLockSession());

				return new GetReportNavigatorLockResponse(changeLock);

			}

		// object exists and this session is allowed to update, try to obtain the lock
		boolean lockObtained = application.getLockManager().createObjectLock(changeLock, session, false);

			// could not obtain lock, another session holds it
			if ( !lockObtained )
				return new GetReportNavigatorLockResponse(changeLock);

		// this session received the lock, disallow updates for all other sessions
		for ( Lock lock : application.getLockManager().getLocks().values() ) {
			// Skips this session's own locks so its own entrance lock keeps allowing updates.
			if ( lock.getSession().equals(session) )
				continue;
			if ( lock.getLockedObject() instanceof ReportsNavigatorEntranceLock ) {
				ReportsNavigatorEntranceLock el = (ReportsNavigatorEntranceLock)lock.getLockedObject();
				// Every other session's entrance lock now names this session as the updater, so
				// their later requests return it without trying to lock.
				el.setAllowNavigatorUpdates(false);
				el.setChangeLockSession(session);
			}
		}

		return new GetReportNavigatorLockResponse(changeLock);
	}

}
