/*
 * Brings a report definition back from the server as one Report object, fixed at construction and
 * read through getReport. isError is hard-wired to false, and the text forms are empty.
 */
package com.zalvorio.ClientServer.RequestResponse.Reporting;

import com.zalvorio.ClientServer.Data.Reporting.Report;
import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

public class GetReportDefinitionResponse implements Response, Serializable
{
    private static final long       serialVersionUID    = 50000L;
    
    /**
     * Serialized with the response, so a Report whose class is not serializable makes sending
     * fail.
     */
    private Report                  report;

    public GetReportDefinitionResponse(Report report)
    {
        this.report = report;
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
        return "GetReportDefinitionResponse";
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


    public Report getReport()
    {
        return report;
    }
}
