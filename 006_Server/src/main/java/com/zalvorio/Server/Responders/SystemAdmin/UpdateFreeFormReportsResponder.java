/*
 * Forwards a batch change to free-form reports. After the request type check, it hands the
 * session, the request's deletions and its reports to the core data source in one call and returns
 * an empty response.
 */
package com.zalvorio.Server.Responders.SystemAdmin;

import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.ClientServer.RequestResponse.SystemAdmin.UpdateFreeFormReportsRequest;
import com.zalvorio.ClientServer.RequestResponse.SystemAdmin.UpdateFreeFormReportsResponse;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

public class UpdateFreeFormReportsResponder implements Responder {

    public UpdateFreeFormReportsResponder() {
    }

    public Response processRequest(Request request, Application application, DBConnection dbConnection, Locale locale,
            Session session) throws Exception {
        if (!(request instanceof UpdateFreeFormReportsRequest))
            return new GeneralErrorResponse(
                    "S-0011", 
                    "ERR-S-0011",
                    request.getClass().toString(),
                    null,
                    "Server");
        UpdateFreeFormReportsRequest req = (UpdateFreeFormReportsRequest)request;
        // Both lists go in a single call, so the data source decides the order of deletions and
        // saves and how empty or null lists are handled, not this method.
        application.getCoreDataSource().upateFreeFormReports(application, dbConnection, 
            session, req.getDeletes(), req.getReports());
        UpdateFreeFormReportsResponse response = new UpdateFreeFormReportsResponse();
        return response;
    }
}
