package com.zalvorio.Server.Responders.Requests.Administration;

import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Requests.Administration.RenumberRequest;
import com.zalvorio.ClientServer.RequestResponse.Requests.Administration.RenumberResponse;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

/**
 * Renumbers a plan request through the data source's rename operation.
 */
public class RenumberResponder implements Responder
{

    @Override
    public Response processRequest(Request request, Application application, DBConnection sourceDBConnection, Locale locale, Session session)
            throws Exception
    {
        Response result;
        
        // Any other request type gets error S-0011 naming its class, rather than throwing.
        if (request instanceof RenumberRequest)
        {
            RenumberRequest req = (RenumberRequest) request;
            
            // Renames the source request to the target string. The returned text is passed to the
            // client as is.
            String message = application.getPlanRequestDataSource().renameRequest(application,sourceDBConnection,session, locale,req.getSource(), req.getTargetString());

            result = new RenumberResponse(message);           
        }
        else
        {
            result = new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");
        }
        
        return result;
    }

}
