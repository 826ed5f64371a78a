/*
 * Renumbers a capital project by calling the data source's renameProject with the request's source
 * and target string, along with the session and locale. It returns the message string that call
 * produces. Any other request type gets the generic S-0011 error.
 */
package com.zalvorio.Server.Responders.CapitalPlan.Administration;

import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.CapitalPlan.Administration.RenumberRequest;
import com.zalvorio.ClientServer.RequestResponse.CapitalPlan.Administration.RenumberResponse;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

public class RenumberResponder implements Responder
{

    @Override
    public Response processRequest(Request request, Application application, DBConnection sourceDBConnection, Locale locale, Session session)
            throws Exception
    {
        Response result;
        
        if (request instanceof RenumberRequest)
        {
            RenumberRequest req = (RenumberRequest) request;
            
            // The returned string is passed to the client as is; this responder does not inspect
            // it for success or failure.
            String message = application.getCapitalPlanDataSource().renameProject(application,sourceDBConnection,session, locale,req.getSource(), req.getTargetString());

            result = new RenumberResponse(message);           
        }
        else
        {
            result = new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");
        }
        
        return result;
    }

}
