/*
 * Loads the trees visible to the session user from the core datasource and returns them in a
 * GetTreesResponse. When the request asks for locks, it first collects each tree whose
 * item-context security level is at least 4. It locks that batch for this session in one
 * createObjectLocks call, so the isObjectLockedByAnotherSession checks in the update and delete
 * responders then see this session as the holder.
 */
package com.zalvorio.Server.Responders.ModelAdmin.Trees;

import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.TreeSet;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Interfaces.Lockable;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Trees.GetTreesRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Trees.GetTreesResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;
import java.util.Vector;

public class GetTreesResponder implements Responder
{
    //*** Constructors ***
    public GetTreesResponder ()
    {
    } //GetTreesResponder

    //*** Responder Methods ***
    @Override
    public Response processRequest ( Request request, Application application, DBConnection connection,
                                     Locale locale, Session session )
            throws Exception
    {
        if ( (!(request instanceof GetTreesRequest)) )
        {
            return (new GeneralErrorResponse(
                    "S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server") );
        }
        GetTreesRequest req = (GetTreesRequest) request;

        //get the treeSet from the datasource
        TreeSet treeSet = application.getCoreDataSource().getTrees(application, connection, session.getUser() );

        //if locks requested, lock every tree with item security level 4 or higher
        if ( req.isRequestLocks() )
        {
            // Holds only the trees to lock; trees below the threshold are still returned to the
            // client, just without a lock.
            Vector<Lockable> lockables = new Vector<Lockable>();
            for( Tree t : treeSet.getTrees() )
            {
                ObjectSecurity os = t.getSecurityAccess();
                // With a threshold of 4, a tree at level 4 or 5 is locked and one at level 3 is
                // not. The security object is dereferenced directly, so each tree from getTrees
                // must carry one here.
                if ( os.getContextSecLevel(1) >= 4 )
                {
                    lockables.addElement ( t );
                }
            }
            // Locks are created in one batch after the loop; the list may be empty when no tree
            // reaches level 4.
            application.getLockManager().createObjectLocks ( lockables, session, false );
        }

        //return
        return ( new GetTreesResponse ( treeSet ) );
    } //end of processRequest

} //end of GetTreesResponder
