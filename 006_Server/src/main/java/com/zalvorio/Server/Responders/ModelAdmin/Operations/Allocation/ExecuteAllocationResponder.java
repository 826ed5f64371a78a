/*
 * Runs an allocation on line for the current session by passing the allocation from an
 * ExecuteAllocationRequest to the core data source. Unlike the add-in routine variant, nothing is
 * read back from the allocation, so the ExecuteAllocationResponse is empty. A request of any other
 * type gets a GeneralErrorResponse naming its class.
 */
package com.zalvorio.Server.Responders.ModelAdmin.Operations.Allocation;

import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.Allocation.ExecuteAllocationRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.Allocation.ExecuteAllocationResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

public class ExecuteAllocationResponder implements Responder
{
    public Response processRequest(Request request, Application application, DBConnection con, Locale loc, Session session) throws Exception
    {
        // The type check guards the cast, so a misrouted request becomes an error response instead
        // of a ClassCastException.
        if(request instanceof ExecuteAllocationRequest)
        {
            ExecuteAllocationRequest req = (ExecuteAllocationRequest) request;
            application.getCoreDataSource().executeAllocationOnLine(application, con, session, loc, req.getAllocation());
            return new ExecuteAllocationResponse();

        }
        else
            return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");
    }
}
