/*
 * Applies a client's batch of add-in routine deletions and updates in one call to the core data
 * source. The call is passed the session user and a flag computed from that user's major role. The
 * empty response only signals that the call returned. A request of any other type gets a
 * GeneralErrorResponse.
 */
package com.zalvorio.Server.Responders.ModelAdmin.Operations.AddInRoutine;

import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.AddInRoutine.UpdateAddInRoutinesRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.AddInRoutine.UpdateAddInRoutinesResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

public class UpdateAddInRoutinesResponder implements Responder
{
    public Response processRequest(Request request, Application application, DBConnection con, Locale loc, Session session) throws Exception
    {
        if(request instanceof UpdateAddInRoutinesRequest)
        {
            boolean isSecAdministrator = false;
            // The flag is true for any major role of 1 or lower, so roles 0 and 1 set it, while a
            // role of 2 leaves it false.
            if(session.getUser().getMajorRole() <= 1)
                isSecAdministrator = true;

            UpdateAddInRoutinesRequest req = (UpdateAddInRoutinesRequest) request;

            application.getCoreDataSource().updateAddInRoutines(application, con, session.getUser(), req.getAddInRoutineDeletes(), req.getAddInRoutineUpdates(), isSecAdministrator);
            return new UpdateAddInRoutinesResponse();

        }
        else
            return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");
    }
}
