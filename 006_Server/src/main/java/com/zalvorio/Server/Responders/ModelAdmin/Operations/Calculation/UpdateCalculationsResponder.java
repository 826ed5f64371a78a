/*
 * Applies a batch of calculation changes for the session's user. The request's deletes, updates
 * and sequence-number updates go together to the core data source's updateCalculations, with a
 * flag saying whether the user counts as a security administrator. The reply is an empty
 * UpdateCalculationsResponse, so failures reach the caller only as exceptions thrown out of
 * processRequest.
 */
package com.zalvorio.Server.Responders.ModelAdmin.Operations.Calculation;

import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.Calculation.UpdateCalculationsRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.Calculation.UpdateCalculationsResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

public class UpdateCalculationsResponder implements Responder
{
    public Response processRequest( Request        request,
                                    Application    application,
                                    DBConnection   connection,
                                    Locale         locale,
                                    Session        session ) throws Exception
    {
        // A request of any other type gets a general error response that names the request's
        // class, instead of an exception.
        if ( !(request instanceof UpdateCalculationsRequest) )
        {
            return( new GeneralErrorResponse( "S-0011",
                                              "ERR-S-0011",
                                              request.getClass().toString(),
                                              null,
                                              "Server" ) );
        }
        boolean isSecAdministrator = false;
        // A major role of 1 or lower sets the flag. For example, role 1 gives true and role 2
        // leaves it false.
        if ( session.getUser().getMajorRole() <= 1 )
        {
            isSecAdministrator = true;
        }
        UpdateCalculationsRequest req = (UpdateCalculationsRequest)request;
        // This responder does not inspect or filter the three change lists; it forwards them
        // exactly as the request holds them.
        application.getCoreDataSource().updateCalculations( application,
                                                            connection,
                                                            session.getUser(),
                                                            req.getCalculationDeletes(),
                                                            req.getCalculationUpdates(),
                                                            req.getSeqNoUpdates(),
                                                            isSecAdministrator );
        return( new UpdateCalculationsResponse() );
    }
}
