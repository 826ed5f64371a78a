/*
 * Handles a request to delete a tree by running checks in order: the request type, a lock held by
 * another session, whether the tree exists, and security level 7 on the item context. Only when
 * all of them pass is the tree deleted and then its security settings removed. Each failed check
 * returns a GeneralErrorResponse with its own code instead of throwing. Datasource failures
 * propagate as exceptions, so if deleteTree throws, deleteObjectSecurity never runs and the
 * settings stay.
 */
package com.zalvorio.Server.Responders.ModelAdmin.Trees;

import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Elements.DeleteElementResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Trees.DeleteTreeRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Trees.DeleteTreeResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CoreDatasource;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

public class DeleteTreeResponder implements Responder
{
    //*** Constructors ***
    public DeleteTreeResponder ()
    {
    } //DeleteTreeResponder

    //*** Responder Methods ***
    @Override
    public Response processRequest ( Request request, Application application, DBConnection connection,
                                     Locale locale, Session session )
            throws Exception
    {
        // Any other request type yields error S-0011 carrying the class name of what arrived,
        // which also keeps the cast below from throwing.
        if ( (!(request instanceof DeleteTreeRequest)) )
        {
            return (new GeneralErrorResponse(
                    "S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server") );
        }
        DeleteTreeRequest req = (DeleteTreeRequest) request;

        //fetch tree to delete
        Tree tree = req.getTree();

        //check if object is locked by other session
        boolean objectLockedByOtherSession = application.getLockManager().isObjectLockedByAnotherSession (
                tree, session);
        // The lock check comes before any datasource access, so a tree locked by another session
        // is refused without touching the database.
        if ( objectLockedByOtherSession )
        {
            return (new GeneralErrorResponse(
                    "S-0012", "ERR-S-0012", tree.getTreeId(), null, "Server") );
        }

        CoreDatasource ds = application.getCoreDataSource();

        //check if tree is existing
        boolean exists = ds.isTreeExisting (application, connection, tree);
        // A tree that no longer exists ends the request without an error, returning a
        // DeleteElementResponse, and nothing is deleted.
        if ( exists == false )
        {
            return (new DeleteElementResponse() );
        }

        //security check (current user requires security level 7 on the item context)
        ObjectSecurity os = ds.getObjectSecurityForUser ( application, connection, session.getUser(), tree );
        // Context 1 is checked against 7: a user at level 6 gets 6 < 7 and receives S-0016 with
        // the security object's text wrapped in an exception, while a user at level 7 or above
        // proceeds to the delete.
        if (os.getContextSecLevel(1) < 7)
        {
            return (new GeneralErrorResponse(
                    "S-0016", "ERR-S-0016", tree.getTreeId(), new Exception(os.toString()), "Server") );
        }

        //delete tree
        ds.deleteTree(application, connection, tree, true);

        //delete securitySettings for tree
        ds.deleteObjectSecurity (application, connection, tree);

        //return
        return (new DeleteTreeResponse() );
    } //end of processRequest

} //end of DeleteTreeResponder
