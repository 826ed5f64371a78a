/*
 * Saves the folder layout of versions sent by the client. It first refuses the request if another
 * session holds the versions navigator lock. It then writes the navigator tree structure only if
 * it is flagged as changed, and finally writes the folder of each version node through one
 * datasource call per version.
 */
package com.zalvorio.Server.Responders.ModelAdmin.Versions;

import com.zalvorio.ClientServer.Data.Locking.VersionsNavigatorLock;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.NavigatorTree.NavigatorTree;
import com.zalvorio.ClientServer.Data.NavigatorTree.NavigatorTreeNode;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Versions.UpdateVersionFoldersRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Versions.UpdateVersionFoldersResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CoreDatasource;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

public class UpdateVersionFoldersResponder implements Responder
{
    //*** Constructors ***
    public UpdateVersionFoldersResponder( )
    {
    } //UpdateVersionFoldersResponder

    //*** Responder Methods ***
    @Override
    public Response processRequest ( Request request, Application application, DBConnection connection,
                                     Locale locale, Session session )
            throws Exception
    {
        // A request of another type returns error S-0011 naming its class instead of failing at
        // the cast.
        if ( (!(request instanceof UpdateVersionFoldersRequest)) )
        {
            return (new GeneralErrorResponse(
                    "S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server") );
        }
        UpdateVersionFoldersRequest req = (UpdateVersionFoldersRequest) request;

        //get the navigatorTree from the request
        NavigatorTree tree = req.getNavigatorTree();

        //check if VersionsNavigator is locked by somebody else
        boolean objectLockedByOtherSession = application.getLockManager().isObjectLockedByAnotherSession(new VersionsNavigatorLock(), session);
        // The error detail is fixed text rather than an object id, since the lock covers the whole
        // navigator rather than one version.
        if (objectLockedByOtherSession)
        {
            return (new GeneralErrorResponse(
                    "S-0012", "ERR-S-0012", "Versions Navigator Locked", null, "Server") );
        }

        CoreDatasource ds = application.getCoreDataSource();

        //write the tree structure from client side to the datasource
        if (tree.isFolderStructureChanged())
        {
            // The structure is written only when the client flagged a change, while the
            // per-version folder writes below run on every request.
            ds.updateNavigatorTree(application, connection, session.getUser(), "Version", tree);
        }

        //write the folder of each version node in navigatorTree to the datasource
        Version version;
        for (NavigatorTreeNode node : tree.getNodes())
        {
            // Folder nodes and non-version objects are skipped, so a tree holding 5 versions and 3
            // folders produces exactly 5 updateVersionFolder calls.
            if (node.isNavigatorObject() &&
                    node.getNavigatorObject() instanceof Version)
            {
                version = (Version) node.getNavigatorObject();
                // Each call writes one version's folder; an exception stops the loop partway, with
                // versions already written staying written unless the connection is rolled back by
                // the caller.
                ds.updateVersionFolder(application, connection, version, session.getUser());
            }
        }

        //return
        return (new UpdateVersionFoldersResponse() );
    } //end of processRequest

} //end of UpdateVersionFoldersResponder
