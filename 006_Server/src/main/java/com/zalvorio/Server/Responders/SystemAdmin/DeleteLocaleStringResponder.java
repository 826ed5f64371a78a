/*
 * Deletes one localized string. After confirming the request is a DeleteLocaleStringRequest, it
 * passes the request's locale string to the locale manager along with the application and database
 * connection. It then returns an empty DeleteLocaleStringResponse, and no component lock is
 * checked first.
 */
package com.zalvorio.Server.Responders.SystemAdmin;

import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.ClientServer.RequestResponse.SystemAdmin.DeleteLocaleStringRequest;
import com.zalvorio.ClientServer.RequestResponse.SystemAdmin.DeleteLocaleStringResponse;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;

import java.util.Locale;

public class DeleteLocaleStringResponder implements com.zalvorio.Server.Responders.Responder
{
    @Override
    public Response processRequest(Request request, Application app, DBConnection dbConn, Locale clientLocale, Session sess) throws Exception
    {
        // A wrong request type gets a general error response naming its class instead of reaching
        // the cast.
        if (!(request instanceof DeleteLocaleStringRequest))
            return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");

        DeleteLocaleStringRequest req = (DeleteLocaleStringRequest) request;
        app.getLocaleManager().deleteLocaleString(app, dbConn, req.getLocaleString());

        return new DeleteLocaleStringResponse();
    }
}
