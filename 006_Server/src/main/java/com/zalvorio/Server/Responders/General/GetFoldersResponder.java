/*
 * Lists file system folders for the client: a folder provider is built over the file system, told
 * whether to include files, and the request's type code chooses between root folders, the children
 * of a given parent or that parent's siblings.
 */
package com.zalvorio.Server.Responders.General;

import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Interfaces.FolderProvider;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.General.GetFoldersRequest;
import com.zalvorio.ClientServer.RequestResponse.General.GetFoldersResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.ClientServer.Utilities.FileSystemFolderProvider;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

public class GetFoldersResponder implements Responder
{
    public Response processRequest(Request request, Application app, DBConnection dbs, Locale locale, Session session) throws Exception
    {
        if(!(request instanceof GetFoldersRequest))
            return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");
        GetFoldersRequest req = (GetFoldersRequest)request;
        // The include-files flag applies to whichever of the three lookups follows.
        FolderProvider provider = new FileSystemFolderProvider(req.isIncludeFiles());
        switch(req.getType())
        {
            case 0: // root folders
                return new GetFoldersResponse(provider.getRootFolders());
            case 1: // children of the parent
                return new GetFoldersResponse(provider.getChildFolders(req.getParent()));
            case 2: // siblings of the parent
                return new GetFoldersResponse(provider.getSiblingFolders(req.getParent()));
        }
        // Any type code other than 0, 1 or 2, for example 5, falls through the switch without
        // matching and is treated like 1, returning the children of the parent.
        return new GetFoldersResponse(provider.getChildFolders(req.getParent()));
    }
}
