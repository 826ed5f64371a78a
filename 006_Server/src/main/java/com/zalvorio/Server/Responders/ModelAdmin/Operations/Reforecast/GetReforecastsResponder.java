/*
 * Returns the set of reforecasts that the core data source loads for the session's user. When the
 * request asks for locks, it also registers locks for the session before replying. Locks go only
 * on reforecasts whose security object gives a level of at least 4 in context 1. All of them are
 * created in a single lock manager call with false as the last argument, and no lock is taken on
 * the set itself.
 */
package com.zalvorio.Server.Responders.ModelAdmin.Operations.Reforecast;

import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.Reforecast;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.ReforecastSet;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.Reforecast.GetReforecastsRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.Reforecast.GetReforecastsResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;
import java.util.Vector;

public class GetReforecastsResponder implements Responder
{
    public Response processRequest( Request        request,
                                    Application    application,
                                    DBConnection   connection,
                                    Locale         locale,
                                    Session        session ) throws Exception
    {
        // A request of any other type gets a general error response that names the request's
        // class, instead of an exception.
        if ( !(request instanceof GetReforecastsRequest) )
        {
            return( new GeneralErrorResponse( "S-0011",
                                              "ERR-S-0011",
                                              request.getClass().toString(),
                                              null,
                                              "Server" ) );
        }
        GetReforecastsRequest req = (GetReforecastsRequest)request;
        ReforecastSet reforecastSet = application.getCoreDataSource().getReforecasts( application,
                                                                                      connection,
                                                                                      session.getUser() );
        // If no locks are requested, the set is returned as loaded and the lock manager is not
        // called.
        if ( req.isRequestLocks() == true )
        {
            Vector lockables = new Vector();
            for ( Reforecast ref: reforecastSet.getReforecasts() )
            {
                ObjectSecurity os = ref.getSecurityAccess();
                // A reforecast with no security object is skipped. For example, a level of 3 in
                // context 1 leaves it out, while 4 or higher adds it.
                if ( (os != null) &&
                     (os.getContextSecLevel( 1 ) >= 4) )
                {
                    lockables.addElement( ref );
                }
            }
            application.getLockManager().createObjectLocks( lockables,    // It is ok if this is empty
                                                            session,
                                                            false );
        }
        return( new GetReforecastsResponse( reforecastSet ) );
    }
}
