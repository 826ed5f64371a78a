/*
 * Handles a request to change an add-in: it checks the request type, passes the add-in carried by
 * the request to the core data source together with the calling session's user, and replies with
 * an empty update response.
 */
package com.zalvorio.Server.Responders.SystemAdmin;

import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.SystemAdmin.AddIn;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.ClientServer.RequestResponse.SystemAdmin.UpdateAddInRequest;
import com.zalvorio.ClientServer.RequestResponse.SystemAdmin.UpdateAddInResponse;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

public class UpdateAddInResponder implements Responder {

    public UpdateAddInResponder() {
    }

    public Response processRequest(Request request, Application application, DBConnection dbConnection, Locale locale,
            Session session) throws Exception {
        // Any other request type gets a general error response naming the received class, so a
        // misrouted request still gets a reply instead of an exception.
        if (!(request instanceof UpdateAddInRequest))
            return new GeneralErrorResponse(
                    "S-0011", 
                    "ERR-S-0011",
                    request.getClass().toString(),
                    null,
                    "Server");
        UpdateAddInRequest req = (UpdateAddInRequest)request;
        AddIn am = req.getAddIn();
        // Exceptions from the data source are not caught here and pass to the caller through the
        // throws clause.
        application.getCoreDataSource().updateAddIn(application, dbConnection, am, session.getUser());
        UpdateAddInResponse response = new UpdateAddInResponse();
        return response;
    }
}
