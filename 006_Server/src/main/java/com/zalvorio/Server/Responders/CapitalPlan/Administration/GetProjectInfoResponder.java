/*
 * Gathers additional information for a capital project. The CapitalProject from the request is
 * passed to the data source's getProjectAddInfo, and the same object is put into the response.
 * Whatever that call sets on the object therefore reaches the client. Any other request type gets
 * the generic S-0011 error.
 */
package com.zalvorio.Server.Responders.CapitalPlan.Administration;

import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.CapitalPlan.Administration.GetProjectInfoRequest;
import com.zalvorio.ClientServer.RequestResponse.CapitalPlan.Administration.GetProjectInfoResponse;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

public class GetProjectInfoResponder implements Responder
{

    @Override
    public Response processRequest(Request request, Application application, DBConnection sourceDBConnection, Locale locale, Session session)
            throws Exception
    {
        Response result;
        
        if (request instanceof GetProjectInfoRequest)
        {
            GetProjectInfoRequest req = (GetProjectInfoRequest) request;
            
            CapitalProject capitalProject = req.getCapitalProject();
            
            // Any return value of this call is not used. The project object itself is the response
            // payload, so the call must finish before the response is built.
            application.getCapitalPlanDataSource().getProjectAddInfo(application, sourceDBConnection, session, capitalProject);

            result = new GetProjectInfoResponse(capitalProject);           
        }
        else
        {
            result = new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");
        }
        
        return result;
    }

}
