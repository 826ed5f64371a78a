/*
 * Fetches one reporting Element from the plan-request data source and sends it back in a
 * GetRequestReportingSetResponse. The responder keeps no state, and a request of the wrong type
 * gets an error response rather than an exception.
 */
package com.zalvorio.Server.Responders.Requests.Reporting;

import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Requests.Reporting.GetRequestReportingSetRequest;
import com.zalvorio.ClientServer.RequestResponse.Requests.Reporting.GetRequestReportingSetResponse;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;
import java.util.Vector;

/**
 * Реализация интерфейса Responder для GetRequestReportingSetResponse.
 */
public class GetRequestReportingSetResponder implements Responder {
    @Override
    public Response processRequest(Request request, Application application, DBConnection dbConnection, Locale locale,
                                   Session session) throws Exception {
        if (!(request instanceof GetRequestReportingSetRequest)) {
            // Any other Request subclass gets a GeneralErrorResponse carrying its runtime class
            // name; a null request fails instanceof and then throws NullPointerException at
            // getClass().
            return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");
        }
        GetRequestReportingSetRequest req = (GetRequestReportingSetRequest)request;
        // Locale, session and params pass straight through, with a literal true and a new empty
        // Vector; that vector is never kept, so nothing added to it during the call reaches the
        // client.
        Element reporting = application.getPlanRequestDataSource().
                getRequestReportingInfo(application, dbConnection, session, locale, req.getParams(), true, new Vector<>());
        return new GetRequestReportingSetResponse(reporting);
    }
}
