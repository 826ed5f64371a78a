/*
 * Acknowledges a distribution request without carrying any data. isError is always false and the
 * identifier is a constant, so the caller learns only that the server answered.
 */
package com.zalvorio.ClientServer.RequestResponse.Reporting;

import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

public class DistributeStoredReportsResponse implements Response, Serializable
{
    private static final long       serialVersionUID    = 50000L;

    public DistributeStoredReportsResponse()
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
        return "DistributeStoredReportsResponse";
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
