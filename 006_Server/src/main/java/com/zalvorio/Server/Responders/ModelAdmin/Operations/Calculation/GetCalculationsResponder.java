/*
 * Returns the set of calculations that the core data source loads for the session's user. When the
 * request asks for locks, it also registers locks for the session before replying. Locks go only
 * on calculations whose security object gives a level of at least 4 in context 1, plus the
 * navigator lock of the whole set. Every lock is created through the application's lock manager
 * with false as the last argument.
 */
package com.zalvorio.Server.Responders.ModelAdmin.Operations.Calculation;

import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.Calculation;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.CalculationSet;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.Calculation.GetCalculationsRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.Calculation.GetCalculationsResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;
import java.util.Vector;

public class GetCalculationsResponder implements Responder
{
    public Response processRequest( Request        request,
                                    Application    application,
                                    DBConnection   connection,
                                    Locale         locale,
                                    Session        session ) throws Exception
    {
        // A request of any other type gets a general error response that names the request's
        // class, instead of an exception.
        if ( !(request instanceof GetCalculationsRequest) )
        {
            return( new GeneralErrorResponse( "S-0011",
                                              "ERR-S-0011",
                                              request.getClass().toString(),
                                              null,
                                              "Server" ) );
        }
        GetCalculationsRequest req = (GetCalculationsRequest)request;
        CalculationSet calculationSet = application.getCoreDataSource().getCalculations( application,
                                                                                         connection,
                                                                                         session.getUser() );
        // If no locks are requested, the set is returned as loaded and the lock manager is not
        // called.
        if ( req.isRequestLocks() == true )
        {
            Vector lockables = new Vector();
            for ( Calculation calculation: calculationSet.getCalculations() )
            {
                ObjectSecurity os = calculation.getSecurityAccess();
                // A calculation with no security object is skipped. For example, a level of 3 in
                // context 1 leaves the calculation out, while 4 or higher adds it.
                if ( (os != null) &&
                     (os.getContextSecLevel( 1 ) >= 4) )
                {
                    lockables.addElement( calculation );
                }
            }
            application.getLockManager().createObjectLocks( lockables,    // It is ok if this is empty
                                                            session,
                                                            false );
            // The navigator lock of the set is requested even when no calculation qualified for a
            // lock.
            application.getLockManager().createObjectLock( calculationSet.getNavigatorLock(),
                                                           session,
                                                           false );
        }
        return( new GetCalculationsResponse( calculationSet ) );
    }
}
