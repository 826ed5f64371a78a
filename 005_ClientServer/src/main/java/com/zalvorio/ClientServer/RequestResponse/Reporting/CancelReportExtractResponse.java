/*
 * Empty acknowledgement of a cancelled extract. It has no fields, isError is always false, and it
 * identifies itself by a fixed string, so the client learns the outcome only from receiving this
 * type.
 */
package com.zalvorio.ClientServer.RequestResponse.Reporting;

import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

public class CancelReportExtractResponse implements Response, Serializable
{
    private static final long       serialVersionUID    = 50000L;

    public CancelReportExtractResponse()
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
        return "CancelReportExtractResponse";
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
