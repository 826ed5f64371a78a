/*
 * Carries no data: its only content is the fixed identifier, with isError always false and
 * toString empty, so the reply tells the caller only which response type came back.
 */
package com.zalvorio.ClientServer.RequestResponse.General;

import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

public class UpdateNavigatorFoldersResponse implements Response, Serializable
{

    private static final long serialVersionUID = 50000L;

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
        return "UpdateNavigatorFoldersResponse";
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
}
