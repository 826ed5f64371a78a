package com.zalvorio.Server.Responders.Requests.Administration;

import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Requests.Administration.GetRequestsRequest;
import com.zalvorio.ClientServer.RequestResponse.Requests.Administration.GetRequestsResponse;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

/**
 * Loads the plan requests under the requested element, returned as an element tree.
 */
public class GetRequestsResponder implements Responder
{

    @Override
    public Response processRequest(Request request, Application application, DBConnection sourceDBConnection, Locale locale, Session session)
            throws Exception
    {
        Response result;
        
        // Any other request type gets error S-0011 naming its class, rather than throwing.
        if (request instanceof GetRequestsRequest)
        {
            GetRequestsRequest req = (GetRequestsRequest) request;
            
            // Descriptions are always included for this request.
            Element element = application.getPlanRequestDataSource().getRequests(application,sourceDBConnection,session,locale,req.getElement(),true);

            result = new GetRequestsResponse(element);           
        }
        else
        {
            result = new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");
        }
        
        return result;
    }

}
