package com.zalvorio.Server.Responders.Requests.Administration;

import com.zalvorio.ClientServer.Data.Requests.RequestModelDataSet;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Requests.Administration.LoadModelRequest;
import com.zalvorio.ClientServer.RequestResponse.Requests.Administration.LoadModelResponse;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.PlanRequestDatasource;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

/**
 * Loads the full plan request model data set for the session's locale.
 */
public class LoadModelResponder implements Responder
{

    @Override
    public Response processRequest(Request request, Application application, DBConnection sourceDBConnection, Locale locale, Session session)
            throws Exception
    {
        Response result;
        
        // Any other request type gets error S-0011 naming its class, rather than throwing.
        if (request instanceof LoadModelRequest)
        {
            LoadModelRequest req = (LoadModelRequest) request;
            PlanRequestDatasource ds = application.getPlanRequestDataSource();
            
            // Both flags are fixed at true here; the request carries no fields.
            RequestModelDataSet modelDataSet = ds.getModelDataSet(application,sourceDBConnection,session, locale, true,true);

            result = new LoadModelResponse(modelDataSet);           
        }
        else
        {
            result = new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");
        }
        
        return result;
    }

}
