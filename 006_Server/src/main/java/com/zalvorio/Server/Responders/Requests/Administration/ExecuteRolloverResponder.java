package com.zalvorio.Server.Responders.Requests.Administration;

import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Requests.Administration.ExecuteRolloverRequest;
import com.zalvorio.ClientServer.RequestResponse.Requests.Administration.ExecuteRolloverResponse;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

/**
 * Runs the plan request rollover and returns the text messages it collected.
 */
public class ExecuteRolloverResponder implements Responder
{

    @Override
    public Response processRequest(Request request, Application application, DBConnection sourceDBConnection, Locale locale, Session session)
            throws Exception
    {
        Response result;
        
        // Any other request type gets error S-0011 naming its class, rather than throwing.
        if (request instanceof ExecuteRolloverRequest)
        {
            ExecuteRolloverRequest req = (ExecuteRolloverRequest) request;
            
            StringBuffer messages = new StringBuffer();            

            // The data source appends its output to the buffer; an empty buffer gives an empty
            // message string.
            application.getPlanRequestDataSource().executeRollover(application,sourceDBConnection,session,locale,messages);
            
            result = new ExecuteRolloverResponse(messages.toString());           
        }
        else
        {
            result = new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");
        }
        
        return result;
    }

}
