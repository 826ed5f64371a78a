/*
 * Saves a client's allocation changes in one call to the core data source. The deletions, updates
 * and sequence number updates from the request are passed together with the session user and a
 * flag derived from that user's major role. The empty response only reports that the call
 * returned. Other request types get a GeneralErrorResponse.
 */
package com.zalvorio.Server.Responders.ModelAdmin.Operations.Allocation;

import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.Allocation.UpdateAllocationsRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.Allocation.UpdateAllocationsResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

public class UpdateAllocationsResponder implements Responder
{
    public Response processRequest(Request request, Application application, DBConnection con, Locale loc, Session session) throws Exception
    {
        if(request instanceof UpdateAllocationsRequest)
        {
            boolean isSecAdministrator = false;
            // Any major role of 1 or lower sets the flag, so roles 0 and 1 give true and a role of
            // 2 gives false.
            if(session.getUser().getMajorRole() <= 1)
                isSecAdministrator = true;

            UpdateAllocationsRequest req = (UpdateAllocationsRequest) request;

            application.getCoreDataSource().updateAllocations(application, con, session.getUser(), req.getAllocationDeletes(), req.getAllocationUpdates(), req.getSeqNoUpdates(), isSecAdministrator);
            return new UpdateAllocationsResponse();

        }
        else
            return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");
    }
}
