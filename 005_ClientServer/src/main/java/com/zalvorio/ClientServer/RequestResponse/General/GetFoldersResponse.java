/*
 * Returns the folders found for a folder query. The list is kept by reference with no copy or null
 * check, so getChildren gives back the exact list passed to the constructor, or null if that was
 * null; isError is always false.
 */
package com.zalvorio.ClientServer.RequestResponse.General;

import com.zalvorio.ClientServer.Data.General.Folder;
import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;
import java.util.List;

public class GetFoldersResponse implements Response, Serializable
{

    private static final long serialVersionUID = 50000L;

    private List<Folder> children;

    public GetFoldersResponse(List<Folder> children)
    {
        this.children = children;
    }

    @Override
    public String toString()
    {
        return "";
    }

    @Override
    public boolean isError()
    {
        return false;
    }

    @Override
    public String getIdentifier()
    {
        return "GetFoldersResponse";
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

    public List<Folder> getChildren()
    {
        return children;
    }
}
