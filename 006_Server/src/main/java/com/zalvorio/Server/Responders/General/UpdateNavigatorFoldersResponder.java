/*
 * Saves a client's navigator folder changes: when the request's tree reports a changed folder
 * structure, the whole tree is written for the request's object type and the session user, and
 * then each node holding a navigator object has that object's folder updated.
 */
package com.zalvorio.Server.Responders.General;

import com.zalvorio.ClientServer.Data.NavigatorTree.NavigatorTree;
import com.zalvorio.ClientServer.Data.NavigatorTree.NavigatorTreeNode;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.General.UpdateNavigatorFoldersRequest;
import com.zalvorio.ClientServer.RequestResponse.General.UpdateNavigatorFoldersResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CoreDatasource;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

public class UpdateNavigatorFoldersResponder implements Responder
{
    public Response processRequest(Request request, Application app, DBConnection dbs, Locale locale, Session session) throws Exception
    {
        if(!(request instanceof UpdateNavigatorFoldersRequest))
            return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");
        UpdateNavigatorFoldersRequest req = (UpdateNavigatorFoldersRequest)request;

        NavigatorTree tree = req.getTree();
        // A missing tree is answered with an empty response and no database calls.
        if(tree == null)
            return new UpdateNavigatorFoldersResponse();
        CoreDatasource ds = app.getCoreDataSource();
        // The tree write is skipped when the structure flag is false, but the per-object folder
        // loop below still runs in that case.
        if(tree.isFolderStructureChanged())
            ds.updateNavigatorTree(app, dbs, session.getUser(), req.getObjectType(), tree);
        for(NavigatorTreeNode node : tree.getNodes())
        {
            // Nodes that are only folders are skipped; every other node's object folder is
            // written, whether or not it actually moved.
            if(!node.isNavigatorObject())
                continue;
            ds.updateNavigatorObjectFolder(app, dbs, node.getNavigatorObject(), session.getUser());
        }
        return new UpdateNavigatorFoldersResponse();
    }
}
