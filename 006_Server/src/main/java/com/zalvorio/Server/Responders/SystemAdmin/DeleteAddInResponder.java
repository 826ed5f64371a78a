/*
 * Deletes one add-in for the session's user. The request must be a DeleteAddInRequest, and its
 * add-in goes to the core data source with the database connection and the current user. An empty
 * DeleteAddInResponse confirms the deletion.
 */
package com.zalvorio.Server.Responders.SystemAdmin;

import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.SystemAdmin.AddIn;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.ClientServer.RequestResponse.SystemAdmin.DeleteAddInRequest;
import com.zalvorio.ClientServer.RequestResponse.SystemAdmin.DeleteAddInResponse;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;

import java.util.Locale;

public class DeleteAddInResponder implements com.zalvorio.Server.Responders.Responder
{
    @Override
    public Response processRequest(Request request, Application app, DBConnection dbConn, Locale clientLocale, Session session) throws Exception
    {
        // Any other request type gets a general error response carrying the request's class name,
        // so the cast below cannot throw ClassCastException.
        if (!(request instanceof DeleteAddInRequest))
            return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");

        DeleteAddInRequest req = (DeleteAddInRequest) request;
        AddIn addIn = req.getAddIn();

        // Exceptions from the data source are not caught here and propagate out of processRequest.
        app.getCoreDataSource().deleteAddIn(app, dbConn, addIn, session.getUser());
        return new DeleteAddInResponse();
    }
}
