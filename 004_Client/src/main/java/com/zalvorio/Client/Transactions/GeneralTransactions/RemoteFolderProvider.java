/*
 * Fetches folder lists from the server for a FolderProvider caller. Each of the three public
 * queries becomes one GetFoldersRequest sent over the application's main pipe. The private
 * getFolders does the round trip: it wraps the request in a session batch, sends it, lets the
 * error manager handle any failure, and sorts the returned folders. The includeFiles flag is read
 * on every call, so changing it affects only later requests.
 */
package com.zalvorio.Client.Transactions.GeneralTransactions;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Transactions.ClientToServerPipe;
import com.zalvorio.ClientServer.Data.General.Folder;
import com.zalvorio.ClientServer.Interfaces.FolderProvider;
import com.zalvorio.ClientServer.RequestResponse.General.GetFoldersRequest;
import com.zalvorio.ClientServer.RequestResponse.General.GetFoldersResponse;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.ClientServer.RequestResponse.ResponseBatch;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class RemoteFolderProvider implements FolderProvider {

    private Application application;
    /**
     * Fetched once when the provider is built and reused by every later call, since no method
     * assigns it again.
     */
    private ClientToServerPipe pipe;
    /**
     * Stays false unless it is set through the two-argument constructor or setIncludeFiles.
     */
    private boolean includeFiles = false;

    public RemoteFolderProvider(Application theApplication) {
        application = theApplication;
        pipe = application.getMainPipe();
    }

    public RemoteFolderProvider(Application theApplication, boolean theIncludeFiles) {
        application = theApplication;
        pipe = application.getMainPipe();
        setIncludeFiles(theIncludeFiles);
    }

    // type: 0 = root folders, 1 = child folders, 2 = sibling folders
    private List<Folder> getFolders(Folder folder, int type)
    {
        // The batch is marked DB_NO_CONNECTION and carries the folder, the type code and the
        // current includeFiles value.
        RequestBatch reqBatch = application.getSessionManager().createRequestBatch(
            new GetFoldersRequest(folder, type, isIncludeFiles()), RequestBatch.DB_NO_CONNECTION);
        reqBatch.setRequestDescription("Get Remote Folders");
        ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);
        // Any error reported by the error manager yields a new empty list rather than null, so
        // callers can iterate the result directly.
        if(application.getErrorManager().processErrors(respBatch)) return new Vector<Folder>();

        Response response = respBatch.getFirstResponse();
        if (response == null || !(response instanceof GetFoldersResponse)) return new Vector<Folder>();
        GetFoldersResponse resp = (GetFoldersResponse)response;
        // Sorts the response's own list in place by Folder's natural order and returns that same
        // list.
        Collections.sort(resp.getChildren());
        return resp.getChildren();
    }

    public List<Folder> getRootFolders() {
        // Root folders need no anchor folder, so null is sent.
        return getFolders(null, 0);
    }

    public List<Folder> getChildFolders(Folder folder) {
        return getFolders(folder, 1);
    }

    public List<Folder> getSiblingFolders(Folder folder) {
        return getFolders(folder, 2);
    }

    public boolean isIncludeFiles() {
        return includeFiles;
    }

    public void setIncludeFiles(boolean value) {
        this.includeFiles = value;
    }

}
