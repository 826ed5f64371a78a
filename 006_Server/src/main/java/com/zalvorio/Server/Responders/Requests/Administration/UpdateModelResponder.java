package com.zalvorio.Server.Responders.Requests.Administration;

import com.zalvorio.ClientServer.Data.Requests.RequestModelDataSet;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Requests.Administration.UpdateModelRequest;
import com.zalvorio.ClientServer.RequestResponse.Requests.Administration.UpdateModelResponse;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

/**
 * Saves the plan request model data set edited on the client.
 */
public class UpdateModelResponder implements Responder
{

    @Override
    public Response processRequest(Request request, Application application, DBConnection sourceDBConnection, Locale locale, Session session)
            throws Exception
    {
        Response result;
        
        // Any other request type gets error S-0011 naming its class, rather than throwing.
        if (request instanceof UpdateModelRequest)
        {
            UpdateModelRequest req = (UpdateModelRequest) request;
            RequestModelDataSet modelDataSet = req.getModelDataSet();
            
            // Commit or rollback is left to whoever owns sourceDBConnection.
            application.getPlanRequestDataSource().updateModelDataSet(application,sourceDBConnection, session, locale, modelDataSet);

            // An empty response signals success; errors come back as exceptions.
            result = new UpdateModelResponse();           
        }
        else
        {
            result = new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");
        }
        
        return result;
    }

}
