/*
 * Returns the add-in list for the session's user and, in the same call, tries to take the add-ins
 * component lock for that session. The response carries the list, whether the lock was obtained,
 * and the user name of whoever holds the lock.
 */
package com.zalvorio.Server.Responders.SystemAdmin;

import com.zalvorio.ClientServer.Data.Locking.AddInsComponentLock;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.SystemAdmin.AddIn;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.ClientServer.RequestResponse.SystemAdmin.GetAddInsRequest;
import com.zalvorio.ClientServer.RequestResponse.SystemAdmin.GetAddInsResponse;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;

import java.util.Locale;
import java.util.Vector;

public class GetAddInsResponder implements com.zalvorio.Server.Responders.Responder
{
    @Override
    public Response processRequest(Request request, Application app, DBConnection dbConn, Locale clientLocale, Session session) throws Exception
    {
        if (!(request instanceof GetAddInsRequest))
            return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");

        GetAddInsRequest req = (GetAddInsRequest) request;
        Vector<AddIn> addIns = app.getCoreDataSource().getAddinList(app, dbConn, session.getUser(), 99);
        AddInsComponentLock lock = new AddInsComponentLock();
        // The list is fetched before the lock attempt, so it is returned whether or not the lock
        // is granted.
        boolean locked = app.getLockManager().createObjectLock(lock, session, false);

        GetAddInsResponse resp = new GetAddInsResponse(addIns);
        resp.setLocked(locked);
        // lockedBy stays an empty string when whoHasLock returns null after the attempt; otherwise
        // it is the holder's user name.
        String lockedBy = "";
        if(lock.whoHasLock() != null)
            lockedBy = lock.whoHasLock().getUser().getUserName();
        resp.setLockedBy(lockedBy);

        return resp;
    }
}
