/*
 * Handles the save event for a view with an add-in. The add-in, view, version, class outline, year
 * and saved keys go to a new AddInManagerServer, and its integer result is sent back as the reload
 * action. A request of any other type is answered with the generic S-0011 error response carrying
 * its class name.
 */
package com.zalvorio.Server.Responders.AddIns;

import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.AddIns.UpdateAddInOnSaveRequest;
import com.zalvorio.ClientServer.RequestResponse.AddIns.UpdateAddInOnSaveResponse;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Managers.AddInManager.AddInManagerServer;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

public class UpdateAddInOnSaveResponder implements Responder
{

    @Override
    public Response processRequest(Request request, Application application, DBConnection sourceDBConnection, Locale locale, Session session)
            throws Exception
    {
        Response result;
        
        if (request instanceof UpdateAddInOnSaveRequest)
        {
            UpdateAddInOnSaveRequest req = (UpdateAddInOnSaveRequest) request;
            
            // The whole session is passed here. The returned int is forwarded unchanged and is not
            // interpreted in this responder.
            int reloadAction = new AddInManagerServer(application).processOnSaveAddIn(application,sourceDBConnection, session,
                    req.getAddIn(), req.getView(), req.getVersion(), req.getClassOutline(), req.getYear(), req.getKeys());
            
            result = new UpdateAddInOnSaveResponse(reloadAction);           
        }
        else
        {
            result = new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");
        }
        
        return result;
    }

}
