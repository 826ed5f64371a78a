/*
 * Loads every executable object from the database and converts each DBExecutableObject into a
 * client-side ExecutableObject. It returns them together with the result of an attempt to take the
 * SQL component lock for the session. The delete responder checks for that same lock type before
 * deleting.
 */
package com.zalvorio.Server.Responders.SystemAdmin;

import com.zalvorio.ClientServer.Data.Locking.SQLComponentLock;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.SystemAdmin.ExecutableObject;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.ClientServer.RequestResponse.SystemAdmin.GetExecutableObjectsRequest;
import com.zalvorio.ClientServer.RequestResponse.SystemAdmin.GetExecutableObjectsResponse;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBExecutableObject;

import java.util.Locale;
import java.util.Vector;

public class GetExecutableObjectsResponder implements com.zalvorio.Server.Responders.Responder
{
    @Override
    public Response processRequest(Request request, Application app, DBConnection dbConn, Locale clientLocale, Session sess) throws Exception
    {
        if (!(request instanceof GetExecutableObjectsRequest))
            return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");

        GetExecutableObjectsRequest req = (GetExecutableObjectsRequest) request;
        Vector<DBExecutableObject> dbeos = app.getCoreDataSource().getExecutableObjects(app, dbConn);
        Vector<ExecutableObject> eos = new Vector();
        // Conversion keeps the order returned by the data source; an empty vector yields an empty
        // list in the response.
        for (DBExecutableObject dbeo : dbeos)
            eos.add(new ExecutableObject(dbeo));
        SQLComponentLock lock = new SQLComponentLock();
        // The objects are loaded before the lock attempt, so they are returned even when another
        // session holds the lock.
        boolean locked = app.getLockManager().createObjectLock(lock, sess, false);

        GetExecutableObjectsResponse resp = new GetExecutableObjectsResponse(eos);
        resp.setLocked(locked);
        // lockedBy is the holder's user name, or empty when whoHasLock returns null.
        String lockedBy = "";
        if(lock.whoHasLock() != null)
            lockedBy = lock.whoHasLock().getUser().getUserName();
        resp.setLockedBy(lockedBy);

        return resp;
    }
}
