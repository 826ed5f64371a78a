/*
 * Runs the capital-plan rollover through the data source and returns the text it collected. The
 * data source appends to a StringBuffer that this responder creates empty, with the session and
 * request locale passed along, and the buffer becomes the response string. A request of another
 * type receives the generic S-0011 error.
 */
package com.zalvorio.Server.Responders.CapitalPlan.Administration;

import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.CapitalPlan.Administration.ExecuteRolloverRequest;
import com.zalvorio.ClientServer.RequestResponse.CapitalPlan.Administration.ExecuteRolloverResponse;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

public class ExecuteRolloverResponder implements Responder
{

    @Override
    public Response processRequest(Request request, Application application, DBConnection sourceDBConnection, Locale locale, Session session)
            throws Exception
    {
        Response result;
        
        if (request instanceof ExecuteRolloverRequest)
        {
            // Nothing on the cast request is read; its type alone selects the rollover.
            ExecuteRolloverRequest req = (ExecuteRolloverRequest) request;
            
            StringBuffer messages = new StringBuffer();            

            application.getCapitalPlanDataSource().executeRollover(application,sourceDBConnection,session,locale,messages);
            
            // If the data source appends nothing, the response holds an empty string.
            result = new ExecuteRolloverResponse(messages.toString());           
        }
        else
        {
            result = new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");
        }
        
        return result;
    }

}
