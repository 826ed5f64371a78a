/*
 * Asks the server for folders relative to a parent, choosing roots, children or siblings by an
 * integer type and optionally including files. The no-argument form leaves the parent null, the
 * type ROOTS and includeFiles false. Neither constructor checks the type, so a value other than
 * the three constants is kept and returned by getType unchanged.
 */
package com.zalvorio.ClientServer.RequestResponse.General;

import com.zalvorio.ClientServer.Data.General.Folder;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

public class GetFoldersRequest implements Request, Serializable
{

    private static final long serialVersionUID = 50000L;

    private RequestBatch batch;

    private Folder parent;

    /**
     * These three values are the codes for type; ROOTS, 0, is also the field's default.
     */
    public static final int ROOTS = 0;

    public static final int CHILDREN = 1;

    public static final int SIBLINGS = 2;

    /**
     * Starts as ROOTS, and whichever constructor runs then overwrites it.
     */
    private int type = ROOTS;

    private boolean includeFiles = false;

    public GetFoldersRequest(Folder parent, int type, boolean includeFiles)
    {
        this.parent = parent;
        this.type = type;
        this.includeFiles = includeFiles;
    }

    public GetFoldersRequest()
    {
        this.type = ROOTS;
    }

    @Override
    public String getResponderClass()
    {
        return "com.zalvorio.Server.Responders." + "General.GetFoldersResponder";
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
        return 3;
    }

    @Override
    public int[] getApplicationAreas()
    {
        // Fixed to the single area 0, in a new array on each call.
        return new int[] { 0 };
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

    public Folder getParent()
    {
        return parent;
    }

    public int getType()
    {
        return type;
    }

    public boolean isIncludeFiles()
    {
        return includeFiles;
    }

    @Override
    public boolean requireValidUser()
    {
        return true;
    }
}
