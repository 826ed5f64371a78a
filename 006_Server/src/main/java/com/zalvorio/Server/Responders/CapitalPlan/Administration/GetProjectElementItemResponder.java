/*
 * Builds a capital-project element item from generation parameters. The request's
 * CapitalProjectGenParams and AddIn go with the session to a new AddInManagerServer, and the
 * ElementItem it returns is wrapped in the response. Requests of any other type get the generic
 * S-0011 error response with their class name.
 */
package com.zalvorio.Server.Responders.CapitalPlan.Administration;

import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectGenParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.SystemAdmin.AddIn;
import com.zalvorio.ClientServer.RequestResponse.CapitalPlan.Administration.GetProjectElementItemRequest;
import com.zalvorio.ClientServer.RequestResponse.CapitalPlan.Administration.GetProjectElementItemResponse;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Managers.AddInManager.AddInManagerServer;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

public class GetProjectElementItemResponder implements Responder
{

    @Override
    public Response processRequest(Request request, Application application, DBConnection sourceDBConnection, Locale locale, Session session)
            throws Exception
    {
        Response result;
        
        // The instanceof test protects the cast, so a request routed here by mistake produces an
        // error response instead of a ClassCastException.
        if (request instanceof GetProjectElementItemRequest)
        {
            GetProjectElementItemRequest req = (GetProjectElementItemRequest) request;
            
            CapitalProjectGenParams params = req.getParams();
            AddIn addIn = req.getAddIn();

            // The add-in and params are handed over as received, and the returned item goes into
            // the response without a null check.
            ElementItem item = new AddInManagerServer(application).getCapitalProjectElementItem(application,sourceDBConnection,session,addIn, params);

            result = new GetProjectElementItemResponse(item);           
        }
        else
        {
            result = new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");
        }
        
        return result;
    }

}
