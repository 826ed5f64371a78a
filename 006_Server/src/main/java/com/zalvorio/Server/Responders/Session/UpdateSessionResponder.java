/*
 * Refreshes the activity date of the calling session through the application's session manager and
 * answers with a general OK response.
 */
package com.zalvorio.Server.Responders.Session;

import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralOKResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;

import java.util.Locale;

public class UpdateSessionResponder implements com.zalvorio.Server.Responders.Responder
{
    @Override
    public Response processRequest(Request request, Application app, DBConnection dbConn, Locale clientLocale, Session sess) throws Exception
    {
        // The session is the one passed in as a parameter. The request is never inspected, so any
        // request routed here succeeds.
        app.getSessionManager().updateSessionActivityDate(sess);
        return new GeneralOKResponse();
    }
}
