package com.zalvorio.Server.Responders.Requests.Administration;

import com.zalvorio.ClientServer.Data.Requests.RequestAdmin.RequestUISetupParams;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.SystemAdmin.AddIn;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Requests.Administration.GetRequestSetupUIParamsRequest;
import com.zalvorio.ClientServer.RequestResponse.Requests.Administration.GetRequestSetupUIParamsResponse;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Managers.AddInManager.AddInManagerServer;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

/**
 * Passes the client's plan request UI setup parameters through the add-in and returns the result.
 */
public class GetRequestSetupUIParamsResponder implements Responder
{

    @Override
    public Response processRequest(Request request, Application application, DBConnection sourceDBConnection, Locale locale, Session session)
            throws Exception
    {
        Response result;
        
        // Any other request type gets error S-0011 naming its class, rather than throwing.
        if (request instanceof GetRequestSetupUIParamsRequest)
        {
            GetRequestSetupUIParamsRequest req = (GetRequestSetupUIParamsRequest) request;
            
            RequestUISetupParams params = req.getParams();
            AddIn addIn = req.getAddIn();

            // The request's params are replaced by the manager's return value, which may be a
            // different object.
            params = new AddInManagerServer(application).getRequestUISetupParams(application,sourceDBConnection,session,addIn, params);

            result = new GetRequestSetupUIParamsResponse(params);           
        }
        else
        {
            result = new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");
        }
        
        return result;
    }

}
