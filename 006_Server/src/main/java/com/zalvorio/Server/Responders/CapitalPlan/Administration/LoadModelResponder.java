/*
 * Returns the capital-plan model data set, read through the data source for the current session
 * and locale. No field of the request is read; its type alone selects this path. Any other type
 * gets the generic S-0011 error.
 */
package com.zalvorio.Server.Responders.CapitalPlan.Administration;

import com.zalvorio.ClientServer.Data.CapitalPlan.ModelDataSet;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.CapitalPlan.Administration.LoadModelRequest;
import com.zalvorio.ClientServer.RequestResponse.CapitalPlan.Administration.LoadModelResponse;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CapitalPlanDatasource;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

public class LoadModelResponder implements Responder
{

    @Override
    public Response processRequest(Request request, Application application, DBConnection sourceDBConnection, Locale locale, Session session)
            throws Exception
    {
        Response result;
        
        if (request instanceof LoadModelRequest)
        {
            LoadModelRequest req = (LoadModelRequest) request;
            CapitalPlanDatasource ds = application.getCapitalPlanDataSource();
            
            // Both boolean flags are fixed to true, so every call passes the same options
            // regardless of what the request contains.
            ModelDataSet modelDataSet = ds.getModelDataSet(application,sourceDBConnection,session, locale, true,true);

            result = new LoadModelResponse(modelDataSet);           
        }
        else
        {
            result = new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");
        }
        
        return result;
    }

}
