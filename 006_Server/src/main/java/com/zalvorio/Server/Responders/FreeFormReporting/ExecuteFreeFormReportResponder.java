/*
 * Runs a free-form report on the server: the report definition from the request goes to the core
 * datasource, which produces a JasperReports print object that is returned to the client in the
 * response.
 */
package com.zalvorio.Server.Responders.FreeFormReporting;

import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.FreeFormReporting.ExecuteFreeFormReportRequest;
import com.zalvorio.ClientServer.RequestResponse.FreeFormReporting.ExecuteFreeFormReportResponse;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CoreDatasource;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

import net.sf.jasperreports.engine.JasperPrint;

public class ExecuteFreeFormReportResponder implements Responder
{
    public Response processRequest(Request request, Application app, DBConnection dbs, Locale locale, Session session) throws Exception
    {
        // Requests of another class are answered with a general error response carrying the
        // received class name.
        if(!(request instanceof ExecuteFreeFormReportRequest))
            return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");

        ExecuteFreeFormReportRequest req = (ExecuteFreeFormReportRequest)request;

        CoreDatasource coreDS = app.getCoreDataSource();

        // Unlike the other datasource calls in these responders, this one takes the locale before
        // the session; any exception it throws propagates out of processRequest.
        JasperPrint printer = coreDS.executeFreeFormReport(app, dbs, locale, session, req.getReport());

        return new ExecuteFreeFormReportResponse(printer);
    }
}
