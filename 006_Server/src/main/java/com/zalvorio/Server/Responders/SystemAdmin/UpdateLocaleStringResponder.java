/*
 * Updates one locale string. After the request type is checked, the string carried by the request
 * goes to the application's locale manager with the database connection, and an empty response is
 * returned.
 */
package com.zalvorio.Server.Responders.SystemAdmin;

import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.ClientServer.RequestResponse.SystemAdmin.UpdateLocaleStringRequest;
import com.zalvorio.ClientServer.RequestResponse.SystemAdmin.UpdateLocaleStringResponse;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

public class UpdateLocaleStringResponder implements Responder {

    public Response processRequest(Request request, Application application, DBConnection dbConnection, Locale locale,
            Session session) throws Exception {
        // A wrong request type is answered with a general error naming the received class, and the
        // locale manager is left untouched.
        if (!(request instanceof UpdateLocaleStringRequest)) {
            return new GeneralErrorResponse("S-0011", 
                    "ERR-S-0011",
                    request.getClass().toString(),
                    null,
                    "Server");
        }
        UpdateLocaleStringRequest req = (UpdateLocaleStringRequest)request;
        // The write goes through the locale manager rather than the core data source, and neither
        // the session nor the locale parameter is used.
        application.getLocaleManager().updateLocaleString(application, dbConnection, req.getLocaleString());
        UpdateLocaleStringResponse response = new UpdateLocaleStringResponse();
        return response;
    }

}
