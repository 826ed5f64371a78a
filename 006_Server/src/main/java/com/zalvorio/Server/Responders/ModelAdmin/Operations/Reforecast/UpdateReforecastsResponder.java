/*
 * Applies a batch of reforecast changes for the session's user. The request's deletes and updates
 * go together to the core data source's updateReforecasts, with a flag saying whether the user
 * counts as a security administrator. The reply is an empty UpdateReforecastsResponse, so failures
 * reach the caller only as exceptions thrown out of processRequest.
 */
package com.zalvorio.Server.Responders.ModelAdmin.Operations.Reforecast;

import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.Reforecast.UpdateReforecastsRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.Reforecast.UpdateReforecastsResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

public class UpdateReforecastsResponder implements Responder
{
    public Response processRequest( Request        request,
                                    Application    application,
                                    DBConnection   connection,
                                    Locale         locale,
                                    Session        session ) throws Exception
    {
        // A request of any other type gets a general error response that names the request's
        // class, instead of an exception.
        if ( !(request instanceof UpdateReforecastsRequest) )
        {
            return( new GeneralErrorResponse( "S-0011",
                                              "ERR-S-0011",
                                              request.getClass().toString(),
                                              null,
                                              "Server" ) );
        }
        boolean isSecAdministrator = false;
        // A major role of 1 or lower sets the flag. For example, role 0 or 1 gives true and role 2
        // leaves it false.
        if ( session.getUser().getMajorRole() <= 1 )
        {
            isSecAdministrator = true;
        }
        UpdateReforecastsRequest req = (UpdateReforecastsRequest)request;
        // This responder does not inspect or filter the delete and update lists; it forwards them
        // exactly as the request holds them.
        application.getCoreDataSource().updateReforecasts( application,
                                                           connection,
                                                           session.getUser(),
                                                           req.getReforecastDeletes(),
                                                           req.getReforecastUpdates(),
                                                           isSecAdministrator );
        return( new UpdateReforecastsResponse() );
    }
}
