/*
 * Cancels an add-in routine for the current session. Once the request is confirmed to be a
 * CancelAddInRoutineRequest, the routine it carries is passed with the connection, session and
 * locale to the core data source, and an empty CancelAddInRoutineResponse reports that the call
 * returned. Any other request type is answered with a GeneralErrorResponse naming the request's
 * class, not with an exception.
 */
package com.zalvorio.Server.Responders.ModelAdmin.Operations.AddInRoutine;

import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.AddInRoutine.CancelAddInRoutineRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.AddInRoutine.CancelAddInRoutineResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

public class CancelAddInRoutineResponder implements Responder
{
    public Response processRequest(Request request, Application application, DBConnection con, Locale loc, Session session) throws Exception
    {
        // The type check guards the cast below, so a misrouted request never raises a
        // ClassCastException.
        if(request instanceof CancelAddInRoutineRequest)
        {
            CancelAddInRoutineRequest req = (CancelAddInRoutineRequest) request;
            application.getCoreDataSource().cancelAddInRoutine(application, con, session, loc, req.getAddInRoutine());
            return new CancelAddInRoutineResponse();

        }
        else
            return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");
    }
}
