/*
 * Cancels a calculation: once the request type is confirmed, it passes the calculation held by the
 * request to the application's core data source. The application, connection, session and locale
 * go along with it, and the handler answers with an empty CancelCalculationResponse. Any exception
 * thrown by the data source is not caught here and passes out of processRequest to its caller.
 */
package com.zalvorio.Server.Responders.ModelAdmin.Operations.Calculation;

import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.Calculation.CancelCalculationRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.Calculation.CancelCalculationResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

public class CancelCalculationResponder implements Responder
{
    public Response processRequest( Request        request,
                                    Application    application,
                                    DBConnection   connection,
                                    Locale         locale,
                                    Session        session ) throws Exception
    {
        // A request of any other type gets a general error response that names the request's
        // class, instead of an exception.
        if ( !(request instanceof CancelCalculationRequest) )
        {
            return( new GeneralErrorResponse( "S-0011",
                                              "ERR-S-0011",
                                              request.getClass().toString(),
                                              null,
                                              "Server" ) );
        }
        CancelCalculationRequest req = (CancelCalculationRequest)request;
        application.getCoreDataSource().cancelCalculation( application,
                                                           connection,
                                                           session,
                                                           locale,
                                                           req.getCalculation() );
        // The response carries no data, so reaching this line only means that cancelCalculation
        // returned without throwing.
        return( new CancelCalculationResponse() );
    }
}
