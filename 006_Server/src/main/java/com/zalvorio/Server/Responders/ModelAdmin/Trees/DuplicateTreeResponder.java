/*
 * Handles a request to duplicate a tree by passing the source tree, the new tree and the session
 * user to the datasource's duplicateTree, then returning an empty DuplicateTreeResponse. The
 * request type check is the only check made in this class; everything else happens inside
 * duplicateTree.
 */
package com.zalvorio.Server.Responders.ModelAdmin.Trees;

import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Trees.DuplicateTreeRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Trees.DuplicateTreeResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CoreDatasource;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

public class DuplicateTreeResponder implements Responder
{
    //*** Constructors ***
    public DuplicateTreeResponder ()
    {
    } //DuplicateTreeResponder

    //*** Responder Methods ***
    @Override
    public Response processRequest ( Request request, Application application, DBConnection connection,
                                     Locale locale, Session session )
            throws Exception
    {
        // A request of another type returns error S-0011 naming its class instead of failing at
        // the cast below.
        if ( (!(request instanceof DuplicateTreeRequest)) )
        {
            return (new GeneralErrorResponse(
                    "S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server") );
        }
        DuplicateTreeRequest req = (DuplicateTreeRequest) request;

        //get the source and target tree from the request
        Tree sourceTree = req.getSourceTree();
        Tree newTree = req.getNewTree();

        CoreDatasource ds = application.getCoreDataSource();

        //duplicate the source tree into the new tree
        ds.duplicateTree(application, connection, session.getUser(), sourceTree, newTree);

        // The response carries no data, so success is signalled only by reaching this line;
        // failures in duplicateTree propagate as exceptions rather than error responses.
        return (new DuplicateTreeResponse() );
    } //end of processRequest

} //end of DuplicateTreeResponder
