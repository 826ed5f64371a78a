/*
 * Fetches the list of system updates from the core data source and returns it in a
 * GetUpdatesResponse. Apart from the request type check there are no conditions: no lock is taken,
 * and the session and client locale are unused.
 */
package com.zalvorio.Server.Responders.SystemAdmin;

import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.SystemAdmin.SystemUpdate;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.ClientServer.RequestResponse.SystemAdmin.GetUpdatesRequest;
import com.zalvorio.ClientServer.RequestResponse.SystemAdmin.GetUpdatesResponse;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;

import java.util.List;
import java.util.Locale;

public class GetUpdatesResponder implements com.zalvorio.Server.Responders.Responder
{
    @Override
    public Response processRequest(Request request, Application app, DBConnection dbConn, Locale clientLocale, Session sess) throws Exception
    {
        // Wrong request types receive a general error response carrying the request's class name;
        // matching requests are never cast, and their content is ignored.
        if (!(request instanceof GetUpdatesRequest))
            return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");

        List<SystemUpdate> updates = app.getCoreDataSource().getUpdates(app, dbConn);
        return new GetUpdatesResponse(updates);
    }
}
