/*
 * Cancels an allocation for the current session. The allocation carried by a
 * CancelAllocationRequest is passed with the connection, session and locale to the core data
 * source, and an empty CancelAllocationResponse reports that the call returned. Any other request
 * type is answered with a GeneralErrorResponse naming the request's class.
 */
package com.zalvorio.Server.Responders.ModelAdmin.Operations.Allocation;

import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.Allocation.CancelAllocationRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.Allocation.CancelAllocationResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

public class CancelAllocationResponder implements Responder
{
    public Response processRequest(Request request, Application application, DBConnection con, Locale loc, Session session) throws Exception
    {
        if(request instanceof CancelAllocationRequest)
        {
            CancelAllocationRequest req = (CancelAllocationRequest) request;
            // An exception from the cancel call propagates to the caller, so no
            // CancelAllocationResponse is built in that case.
            application.getCoreDataSource().cancelAllocation(application, con, session, loc, req.getAllocation());
            return new CancelAllocationResponse();

        }
        else
            return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");
    }
}
