/*
 * Deletes an executable object, but only for a session that holds the SQL component lock. After
 * the type and lock checks, the object is removed from the application's in-memory vector of
 * executable DB objects. It is then deleted from the database through the core data source, so the
 * cached and stored copies change together.
 */
package com.zalvorio.Server.Responders.SystemAdmin;

import com.zalvorio.ClientServer.Data.Locking.SQLComponentLock;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.SystemAdmin.ExecutableObject;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.ClientServer.RequestResponse.SystemAdmin.DeleteExecutableObjectRequest;
import com.zalvorio.ClientServer.RequestResponse.SystemAdmin.DeleteExecutableObjectResponse;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBExecutableObject;

import java.util.Locale;
import java.util.Vector;

public class DeleteExecutableObjectResponder implements com.zalvorio.Server.Responders.Responder
{
    @Override
    public Response processRequest(Request request, Application app, DBConnection dbConn, Locale clientLocale, Session sess) throws Exception
    {
        if (! (request instanceof DeleteExecutableObjectRequest))
            return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");

        DeleteExecutableObjectRequest req = (DeleteExecutableObjectRequest) request;
        ExecutableObject eo = req.getExecutableObject();
        // The lock check is keyed on a fresh SQLComponentLock that holds nothing from the request.
        boolean isLocked = app.getLockManager().isObjectLockedBySession(new SQLComponentLock(), sess);
        // Without the lock, the error names the object's key and nothing is removed from memory or
        // the database.
        if (!isLocked)
            return new GeneralErrorResponse("S-0014", "ERR-S-0014", eo.getKey(), null, "Server");

        DBExecutableObject deo = new DBExecutableObject(eo);
        Vector dbeo = app.getExecutableDBObjects();
        // indexOf depends on DBExecutableObject equality, so the wrapper built from the request
        // must match the cached entry. A miss (-1) skips the in-memory removal, but the database
        // delete below still runs.
        int i = dbeo.indexOf(deo);
        if (i >= 0)
            dbeo.removeElementAt(i);

        app.getCoreDataSource().deleteExecutableObjects(app, dbConn, deo);

        return new DeleteExecutableObjectResponse();
    }

}
