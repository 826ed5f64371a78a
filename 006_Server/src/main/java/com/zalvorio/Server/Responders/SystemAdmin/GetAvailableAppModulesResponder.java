/*
 * Asks the core data source, using the application and database connection, for the available
 * application modules. It wraps the returned vector in a GetAvailableAppModulesResponse. No lock
 * is taken, and the session and client locale are not used.
 */
package com.zalvorio.Server.Responders.SystemAdmin;

import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.SystemAdmin.AppModule;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.ClientServer.RequestResponse.SystemAdmin.GetAvailableAppModulesRequest;
import com.zalvorio.ClientServer.RequestResponse.SystemAdmin.GetAvailableAppModulesResponse;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;

import java.util.Locale;
import java.util.Vector;

/**
 * This responder just returns the list of available application modules for the system.
 */
public class GetAvailableAppModulesResponder implements com.zalvorio.Server.Responders.Responder
{
    @Override
    public Response processRequest(Request request, Application app, DBConnection dbConn, Locale clientLocale, Session sess) throws Exception
    {
        // A request of any other type gets a general error response naming its class, so the cast
        // below cannot fail.
        if (!(request instanceof GetAvailableAppModulesRequest))
            return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");

        // req is not read after this cast.
        GetAvailableAppModulesRequest req = (GetAvailableAppModulesRequest) request;
        Vector<AppModule> aap = app.getCoreDataSource().getAvailableApps(app, dbConn);
        return new GetAvailableAppModulesResponse(aap);
    }
}
