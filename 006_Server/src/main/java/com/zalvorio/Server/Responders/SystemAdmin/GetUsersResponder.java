/*
 * Returns the application's user list along with the maximum named-user count. Passwords are
 * included only when the request asks for them and the caller's major role allows it. When the
 * request asks for a lock, it also attempts the users component lock for the session.
 */
package com.zalvorio.Server.Responders.SystemAdmin;

import com.zalvorio.ClientServer.Data.Locking.UsersComponentLock;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.ClientServer.RequestResponse.SystemAdmin.GetUsersRequest;
import com.zalvorio.ClientServer.RequestResponse.SystemAdmin.GetUsersResponse;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;

import java.util.Locale;
import java.util.Vector;

public class GetUsersResponder implements com.zalvorio.Server.Responders.Responder
{
    @Override
    public Response processRequest(Request request, Application app, DBConnection dbConn, Locale clientLocale, Session session) throws Exception
    {
        if (!(request instanceof GetUsersRequest))
            return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");

        GetUsersRequest req = (GetUsersRequest) request;
        boolean includePasswords = req.isIncludePasswords();
        // Worked case: a caller with major role 2 who asks for passwords ends up with
        // includePasswords false, while role 1 or 0 keeps the request's choice.
        if(includePasswords && session.getUser().getMajorRole() > 1)
            // Passwords are only included for users with a major role of 1 or lower
            includePasswords = false;
        Vector users = app.getUserList(includePasswords);
        // locked stays false when no lock is requested, yet the lock object is still created, so
        // the whoHasLock check below runs in either case.
        boolean locked = false;
        UsersComponentLock lock = new UsersComponentLock();
        if(req.isLock())
            locked = app.getLockManager().createObjectLock(lock, session, false);
        int maxNamedUsers = app.getMaxNamedUsers();

        GetUsersResponse resp = new GetUsersResponse(users, maxNamedUsers);
        resp.setLocked(locked);
        String lockedBy = "";
        // Without a lock request, createObjectLock is never called with this lock, so lockedBy
        // depends only on what a fresh UsersComponentLock reports.
        if(lock.whoHasLock() != null)
            lockedBy = lock.whoHasLock().getUser().getUserName();
        resp.setLockedBy(lockedBy);

        return resp;
    }
}
