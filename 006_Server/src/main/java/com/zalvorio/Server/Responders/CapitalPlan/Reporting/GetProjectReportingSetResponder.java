/*
 * Builds a project reporting set: after checking the request type, it asks the capital plan
 * datasource for reporting information from the request's parameters and returns the single
 * Element it produces.
 */
package com.zalvorio.Server.Responders.CapitalPlan.Reporting;

import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.CapitalPlan.Reporting.GetProjectReportingSetRequest;
import com.zalvorio.ClientServer.RequestResponse.CapitalPlan.Reporting.GetProjectReportingSetResponse;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CapitalPlanDatasource;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;
import java.util.Vector;

public class GetProjectReportingSetResponder implements Responder
{
    public Response processRequest(Request request, Application app, DBConnection dbs, Locale locale, Session session) throws Exception
    {
        // Mismatched request classes yield a general error response naming the class, before any
        // datasource work.
        if(!(request instanceof GetProjectReportingSetRequest))
            return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");
        GetProjectReportingSetRequest req = (GetProjectReportingSetRequest)request;
        CapitalPlanDatasource ds = app.getCapitalPlanDataSource();
        // The flag is always passed as true and a new, empty Vector is created on every call, so
        // nothing in that collection is shared between requests.
        Element e = ds.getProjectReportingInfo(app, dbs, session, locale, req.getParams(), true, new Vector<>());
        return new GetProjectReportingSetResponse(e);
    }
}
