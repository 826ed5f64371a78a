package com.zalvorio.Server.Responders.Requests.Administration;

import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.Requests.RequestAdmin.RequestGenParams;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.SystemAdmin.AddIn;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Requests.Administration.GetRequestElementItemRequest;
import com.zalvorio.ClientServer.RequestResponse.Requests.Administration.GetRequestElementItemResponse;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Managers.AddInManager.AddInManagerServer;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

/**
 * Asks the plan request add-in to build an element item from the request generation parameters.
 */
public class GetRequestElementItemResponder implements Responder
{

    @Override
    public Response processRequest(Request request, Application application, DBConnection sourceDBConnection, Locale locale, Session session)
            throws Exception
    {
        Response result;
        
        // Any other request type gets error S-0011 naming its class, rather than throwing.
        if (request instanceof GetRequestElementItemRequest)
        {
            GetRequestElementItemRequest req = (GetRequestElementItemRequest) request;
            
            RequestGenParams params = req.getParams();
            AddIn addIn = req.getAddIn();

            // The add-in comes from the request, so the client chooses which add-in builds the
            // item.
            ElementItem item = new AddInManagerServer(application).getRequestElementItem(application,sourceDBConnection,session,addIn, params);

            result = new GetRequestElementItemResponse(item);           
        }
        else
        {
            result = new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");
        }
        
        return result;
    }

}
