/*
 * Carries a navigator tree and an object-type string to the responder named in getResponderClass,
 * requiring a valid session and user, role requirement 2 and application area 3. Both values are
 * fixed at construction and exposed only through getters. The batch is attached later through
 * setRequestBatch and is null until then.
 */
package com.zalvorio.ClientServer.RequestResponse.General;

import com.zalvorio.ClientServer.Data.NavigatorTree.NavigatorTree;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

public class UpdateNavigatorFoldersRequest implements Request, Serializable
{

    private static final long serialVersionUID = 50000L;

    private RequestBatch batch;

    private NavigatorTree tree;

    /**
     * Passed through unchanged; nothing here checks it against a fixed list, and null is accepted.
     */
    private String objectType;

    public UpdateNavigatorFoldersRequest(NavigatorTree tree, String objectType)
    {
        this.tree = tree;
        this.objectType = objectType;
    }

    @Override
    public String getResponderClass()
    {
        return "com.zalvorio.Server.Responders." +
        "General.UpdateNavigatorFoldersResponder";
    }

    @Override
    public RequestBatch getRequestBatch()
    {
        return this.batch;
    }

    @Override
    public void setRequestBatch(RequestBatch batch)
    {
        this.batch = batch;
    }

    @Override
    public boolean requireValidSession()
    {
        return true;
    }

    @Override
    public int getMajorRoleRequirement()
    {
        return 2;
    }

    @Override
    public int[] getApplicationAreas()
    {
        // A new one-entry array on each call.
        return new int[] { 3 };
    }

    @Override
    public String toXML()
    {
        return "";
    }

    @Override
    public boolean fromXML(String xml)
    {
        return false;
    }

    public NavigatorTree getTree()
    {
        return tree;
    }

    public String getObjectType()
    {
        return objectType;
    }

    @Override
    public boolean requireValidUser()
    {
        return true;
    }
}
