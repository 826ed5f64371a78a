/*
 * Runs an add-in routine on line for the current session and sends its result back to the client.
 * The routine object from the request is handed to the core data source, and afterwards its return
 * value is read from that same object. The response therefore carries whatever the execute call
 * left on it. Mismatched request types get a GeneralErrorResponse naming the request's class.
 */
package com.zalvorio.Server.Responders.ModelAdmin.Operations.AddInRoutine;

import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutine;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.AddInRoutine.ExecuteAddInRoutineRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.AddInRoutine.ExecuteAddInRoutineResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

public class ExecuteAddInRoutineResponder implements Responder
{
    public Response processRequest(Request request, Application application, DBConnection con, Locale loc, Session session) throws Exception
    {
        if(request instanceof ExecuteAddInRoutineRequest)
        {
            ExecuteAddInRoutineRequest req = (ExecuteAddInRoutineRequest) request;
            AddInRoutine addInRoutine = req.getAddInRoutine();

            // If execution throws, the exception leaves processRequest, and the return value is
            // never read.
            application.getCoreDataSource().executeAddInRoutineOnLine(application, con, session, loc, addInRoutine);
            return new ExecuteAddInRoutineResponse(addInRoutine.getReturnValue());

        }
        else
            return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");
    }
}
