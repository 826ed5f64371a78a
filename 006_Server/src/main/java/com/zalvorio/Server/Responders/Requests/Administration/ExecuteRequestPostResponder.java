package com.zalvorio.Server.Responders.Requests.Administration;

import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Requests.Administration.ExecuteRequestPostRequest;
import com.zalvorio.ClientServer.RequestResponse.Requests.Administration.ExecuteRequestPostResponse;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

/**
 * Posts the plan requests of the given version and year on line and returns the outcome with the
 * messages the posting collected.
 */
public class ExecuteRequestPostResponder implements Responder
{

    @Override
    public Response processRequest(Request request, Application application, DBConnection sourceDBConnection, Locale locale, Session session)
            throws Exception
    {
        Response result;
        
        // Any other request type gets error S-0011 naming its class, rather than throwing.
        if (request instanceof ExecuteRequestPostRequest)
        {
            ExecuteRequestPostRequest req = (ExecuteRequestPostRequest) request;
            
            StringBuffer messages = new StringBuffer();

            // The data source runs the posting add-in of the mapping and appends its messages to
            // the buffer.
            boolean success = application.getPlanRequestDataSource().executePostRequestsOnLine(application,sourceDBConnection,session,locale,
                    req.getVersion(),req.getYear(),messages);
            
            result = new ExecuteRequestPostResponse(success, messages.toString());           
        }
        else
        {
            result = new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");
        }
        
        return result;
    }

}
