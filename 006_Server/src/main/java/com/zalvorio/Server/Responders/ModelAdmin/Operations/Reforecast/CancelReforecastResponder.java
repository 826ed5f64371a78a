/*
 * Cancels a reforecast: once the request type is confirmed, it passes the reforecast held by the
 * request to the application's core data source. The application, connection, session and locale
 * go along with it, and the handler answers with an empty CancelReforecastResponse. Any exception
 * thrown by the data source is not caught here and passes out of processRequest to its caller.
 */
package com.zalvorio.Server.Responders.ModelAdmin.Operations.Reforecast;

import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.Reforecast.CancelReforecastRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.Reforecast.CancelReforecastResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

public class CancelReforecastResponder implements Responder
{
    public Response processRequest( Request        request,
                                    Application    application,
                                    DBConnection   connection,
                                    Locale         locale,
                                    Session        session ) throws Exception
    {
        // A request of any other type gets a general error response that names the request's
        // class, instead of an exception.
        if ( !(request instanceof CancelReforecastRequest) )
        {
            return( new GeneralErrorResponse( "S-0011",
                                              "ERR-S-0011",
                                              request.getClass().toString(),
                                              null,
                                              "Server" ) );
        }
        CancelReforecastRequest req = (CancelReforecastRequest)request;
        application.getCoreDataSource().cancelReforecast( application,
                                                          connection,
                                                          session,
                                                          locale,
                                                          req.getReforecast() );
        // The response carries no data, so reaching this line only means that cancelReforecast
        // returned without throwing.
        return( new CancelReforecastResponse() );
    }
}
