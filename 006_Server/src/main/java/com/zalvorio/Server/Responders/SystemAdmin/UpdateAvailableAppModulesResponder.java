/*
 * Applies a change to an available application module and then rebuilds the application's user
 * list on the same database connection. It replies with an empty response once both steps finish.
 * The request type is checked first, and a mismatch returns a general error carrying the received
 * class name.
 */
package com.zalvorio.Server.Responders.SystemAdmin;

import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.SystemAdmin.AppModule;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.ClientServer.RequestResponse.SystemAdmin.UpdateAvailableAppModulesRequest;
import com.zalvorio.ClientServer.RequestResponse.SystemAdmin.UpdateAvailableAppModulesResponse;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

public class UpdateAvailableAppModulesResponder implements Responder {

    public UpdateAvailableAppModulesResponder() {
    }

    public Response processRequest(Request request, Application application, DBConnection dbConnection, Locale locale,
            Session session) throws Exception {
        if (!(request instanceof UpdateAvailableAppModulesRequest))
            return new GeneralErrorResponse(
                    "S-0011", 
                    "ERR-S-0011",
                    request.getClass().toString(),
                    null,
                    "Server");
        UpdateAvailableAppModulesRequest req = (UpdateAvailableAppModulesRequest)request;
        AppModule am = req.getAppModule();
        // Unlike the add-in update, no session user is passed. The module is written before the
        // user list reload, and if this call throws, the reload is skipped.
        application.getCoreDataSource().updateAvailableApp(application, dbConnection, am);
        // reload the user list
        application.loadUserList(dbConnection);
        UpdateAvailableAppModulesResponse response = new UpdateAvailableAppModulesResponse();
        return response;
    }
}
