/*
 * Common contract for the server's request handlers: each receives the request plus the
 * application, database connection, locale and session, and returns a response or throws.
 */
package com.zalvorio.Server.Responders;

import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;

import java.util.Locale;

public interface Responder
{
    public Response processRequest(Request request,Application application, DBConnection sourceDBConnection, Locale locale, Session session) throws Exception;

}
