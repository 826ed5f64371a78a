package com.zalvorio.Server.Responders.Requests.Administration;

import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Requests.Administration.DuplicatePlanRequestRequest;
import com.zalvorio.ClientServer.RequestResponse.Requests.Administration.DuplicatePlanRequestResponse;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

/**
 * Copies a plan request's data from the source item to the target item through the plan request
 * data source.
 */
public class DuplicatePlanRequestResponder implements Responder
{

    @Override
    public Response processRequest(Request request, Application application, DBConnection sourceDBConnection, Locale locale, Session session)
            throws Exception
    {
        Response result;
        
        // Any other request type gets error S-0011 naming its class, rather than throwing.
        if (request instanceof DuplicatePlanRequestRequest)
        {
            DuplicatePlanRequestRequest req = (DuplicatePlanRequestRequest) request;
            
            // The all* flags choose whether the given version and year limit the copy.
            application.getPlanRequestDataSource().duplicateRequest(application,sourceDBConnection,session,req.getElement(),req.getSourceItem(),
                    req.getTargetItem(),req.isAllVersions(),req.isAllYears(),req.isAllClasses(),req.getVersion(),req.getYear());
            
            // An empty response signals success; failures come back as exceptions from the call
            // above.
            result = new DuplicatePlanRequestResponse();           
        }
        else
        {
            result = new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");
        }
        
        return result;
    }

}
