package com.zalvorio.Server.Responders.Requests.Administration;

import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Requests.Administration.GetRequestInfoRequest;
import com.zalvorio.ClientServer.RequestResponse.Requests.Administration.GetRequestInfoResponse;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

/**
 * Fills in extra information on the plan request object sent by the client and returns that same
 * object.
 */
public class GetRequestInfoResponder implements Responder
{

    @Override
    public Response processRequest(Request request, Application application, DBConnection sourceDBConnection, Locale locale, Session session)
            throws Exception
    {
        Response result;
        
        // Any other request type gets error S-0011 naming its class, rather than throwing.
        if (request instanceof GetRequestInfoRequest)
        {
            GetRequestInfoRequest req = (GetRequestInfoRequest) request;
            
            CapitalProject planRequest = req.getRequest();
            
            // Works by changing planRequest in place.
            application.getPlanRequestDataSource().getRequestAddInfo(application, sourceDBConnection, session, planRequest);

            result = new GetRequestInfoResponse(planRequest);           
        }
        else
        {
            result = new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");
        }
        
        return result;
    }

}
