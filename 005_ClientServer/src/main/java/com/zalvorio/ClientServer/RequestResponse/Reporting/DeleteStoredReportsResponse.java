/*
 * Content-free reply to a multi-report delete. It never reports an error and its identifier is a
 * fixed constant, so receiving this type is itself the signal that the server handled the request.
 */
package com.zalvorio.ClientServer.RequestResponse.Reporting;

import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

public class DeleteStoredReportsResponse implements Response, Serializable
{
    private static final long       serialVersionUID    = 50000L;

    public DeleteStoredReportsResponse()
    {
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
        return "DeleteStoredReportsListResponse";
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
