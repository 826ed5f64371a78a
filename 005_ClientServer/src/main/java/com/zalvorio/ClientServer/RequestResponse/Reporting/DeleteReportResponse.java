/*
 * Field-less reply to a single-report delete. isError is fixed at false, and toString, toXML and
 * fromXML carry no content, so only the response's class tells the client that the request was
 * answered.
 */
package com.zalvorio.ClientServer.RequestResponse.Reporting;

import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

public class DeleteReportResponse implements Response, Serializable
{
    private static final long       serialVersionUID    = 50000L;

    public DeleteReportResponse()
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
        return "DeleteReportsResponse";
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
