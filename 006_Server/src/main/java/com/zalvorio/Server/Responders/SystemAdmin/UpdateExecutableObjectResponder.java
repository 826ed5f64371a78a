/*
 * Saves an executable object only when the calling session holds the SQL component lock. It checks
 * the request type and confirms the lock through the application's lock manager. It then wraps the
 * object in a DBExecutableObject, puts it into the application's shared vector of executable
 * objects by replacing a matching entry or appending, and passes it to the core data source for
 * storage.
 */
package com.zalvorio.Server.Responders.SystemAdmin;

import com.zalvorio.ClientServer.Data.Locking.SQLComponentLock;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.SystemAdmin.ExecutableObject;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.ClientServer.RequestResponse.SystemAdmin.UpdateExecutableObjectRequest;
import com.zalvorio.ClientServer.RequestResponse.SystemAdmin.UpdateExecutableObjectResponse;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBExecutableObject;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;
import java.util.Vector;

public class UpdateExecutableObjectResponder implements Responder {

    public UpdateExecutableObjectResponder() {
    }

    public Response processRequest(Request request, Application application, DBConnection dbConnection, Locale locale,
            Session session) throws Exception {
        if (!(request instanceof UpdateExecutableObjectRequest))
            return new GeneralErrorResponse("S-0011", 
                    "ERR-S-0011",
                    request.getClass().toString(),
                    null,
                    "Server");
        UpdateExecutableObjectRequest req = (UpdateExecutableObjectRequest)request;

        ExecutableObject eo = req.getExecutableObject();

        // A fresh SQLComponentLock instance is passed, so the result depends on how the lock
        // manager compares it with the locks the session holds.
        boolean isLocked = application.getLockManager().isObjectLockedBySession(new SQLComponentLock(), session);
        if (!isLocked) {
            // Without the lock, nothing changes in memory or in the database, and the error
            // carries the object's key.
            return new GeneralErrorResponse("S-0014",
                                            "ERR-S-0014",
                                            eo.getKey(),
                                            null,
                                            "Server");
        }
        DBExecutableObject deo = new DBExecutableObject(eo);

        Vector dbeo = application.getExecutableDBObjects();
        // indexOf compares with equals, so whether an entry is replaced or a new one is appended
        // depends on how DBExecutableObject defines equality.
        int i = dbeo.indexOf(deo);
        if (i < 0) {
            dbeo.addElement(deo);
        } else {
            dbeo.setElementAt(deo, i);
        }
        // The shared vector has already been changed when this call runs, so an exception here
        // leaves the in-memory entry updated.
        application.getCoreDataSource().updateExecutableObjects(application, dbConnection, deo);
        UpdateExecutableObjectResponse response = new UpdateExecutableObjectResponse();

        return response;
    }
}
