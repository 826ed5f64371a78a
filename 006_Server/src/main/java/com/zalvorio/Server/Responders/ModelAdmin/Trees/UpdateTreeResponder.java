package com.zalvorio.Server.Responders.ModelAdmin.Trees;

import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Trees.UpdateTreeRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Trees.UpdateTreeResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CoreDatasource;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

/**
 * Creates or updates a tree. The order is lock, then permission, then edit validation, then write,
 * and any failure returns before the datasource changes.
 */
public class UpdateTreeResponder implements Responder
{
    //*** Constructors ***
    public UpdateTreeResponder( )
    {
    } //UpdateTreeResponder

    //*** Responder Methods ***
    @Override
    public Response processRequest ( Request request, Application application, DBConnection connection,
                                     Locale locale, Session session )
            throws Exception
    {
        if ( (!(request instanceof UpdateTreeRequest)) )
        {
            return (new GeneralErrorResponse(
                    "S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server") );
        }
        UpdateTreeRequest req = (UpdateTreeRequest) request;

        //get the tree from the request
        Tree tree = req.getTree();

        //tree administration security on/off
        boolean isSecAdministrator = false;
        // Major role 0 or 1 counts as security administrator. The flag only goes to updateTree and
        // plays no part in the checks below.
        if (session.getUser().getMajorRole() <= 1)
        {
            isSecAdministrator = true;
        }

        //check if object is locked by other session
        boolean objectLockedByOtherSession = application.getLockManager().
                isObjectLockedByAnotherSession ( tree, session );
        // The lock is checked for new trees as well as existing ones.
        if ( objectLockedByOtherSession )
        {
            return (new GeneralErrorResponse(
                    "S-0012", "ERR-S-0012", tree.getTreeId(), null, "Server") );
        }

        CoreDatasource ds = application.getCoreDataSource();

        //check if tree is existing or a new tree
        boolean exists = ds.isTreeExisting (application, connection, tree);

        //security check (a new tree requires security level 6 on context 0,
        //an existing tree requires security level 4 on the item context)
        ObjectSecurity us = ds.getObjectSecurityForUser
                ( application, connection, session.getUser(), new Tree("") );
        // us holds the rights on a blank tree and decides creation (context 0). os holds the
        // rights on this tree and decides updates (context 1). os is attached to the error in both
        // branches.
        ObjectSecurity os = ds.getObjectSecurityForUser ( application, connection, session.getUser(), tree );
        // A new tree needs level 6 or more on context 0; a user at level 5 is refused.
        if ( !exists &&
                us.getContextSecLevel( 0 ) < 6 )
        {
            return (new GeneralErrorResponse(
                    "S-0016", "ERR-S-0016", tree.getTreeId(), new Exception(os.toString()), "Server") );
        }
        // An existing tree needs level 4 or more on context 1, the same level at which
        // GetTreesResponder locks it.
        if ( exists &&
                os.getContextSecLevel( 1 ) < 4 )
        {
            return (new GeneralErrorResponse(
                    "S-0016", "ERR-S-0016", tree.getTreeId(), new Exception(os.toString()), "Server") );
        }

        //edit the tree of the request (business logic check)
        StringBuffer editErrors = new StringBuffer();
        // edit both validates and fills editErrors. Its collected text becomes the S-0017 detail.
        if ( (tree.edit ( editErrors )) == false )
        {
            return (new GeneralErrorResponse(
                    "S-0017", "ERR-S-0017", editErrors.toString(), null, "Server") );
        }

        //write the tree to the datasource
        ds.updateTree (application, connection, tree, session.getUser(), isSecAdministrator);

        //return
        return (new UpdateTreeResponse() );
    } //end of processRequest

} //end of UpdateTreeResponder
