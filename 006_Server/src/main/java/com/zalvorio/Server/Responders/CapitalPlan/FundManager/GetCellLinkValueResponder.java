/*
 * Answers a cell-link value request: after confirming the request type, it hands the request's
 * cell link, selection version and selection year to the capital plan datasource and wraps the
 * resulting number in a response.
 */
package com.zalvorio.Server.Responders.CapitalPlan.FundManager;

import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.CapitalPlan.FundManager.GetCellLinkValueRequest;
import com.zalvorio.ClientServer.RequestResponse.CapitalPlan.FundManager.GetCellLinkValueResponse;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CapitalPlanDatasource;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

public class GetCellLinkValueResponder implements Responder
{
    public Response processRequest(Request request, Application app, DBConnection dbs, Locale locale, Session session) throws Exception
    {
        // A request of any other class gets a general error response carrying that class's name
        // instead of an exception.
        if(!(request instanceof GetCellLinkValueRequest))
            return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");
        GetCellLinkValueRequest req = (GetCellLinkValueRequest)request;
        CapitalPlanDatasource ds = app.getCapitalPlanDataSource();
        double value = ds.getCellLinkValue(app, dbs, session, locale, req.getCellLink(), req.getSelectionVersion(), req.getSelectionYear());
        // The response pairs the computed value with the ranges of the same cell link the request
        // sent, read back from the request rather than from the datasource.
        return new GetCellLinkValueResponse(req.getCellLink().getLinkRanges(), value);
    }
}
