/*
 * Carries a ReportSet back to the client, set once in the constructor and read through
 * getReportSet. isError is always false and the text forms are empty.
 */
package com.zalvorio.ClientServer.RequestResponse.Reporting;

import com.zalvorio.ClientServer.Data.Reporting.ReportSet;
import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

public class GetReportsResponse implements Response, Serializable
{
    private static final long       serialVersionUID    = 50000L;
    
    /**
     * Assigned from the constructor parameter named reports; there is no setter, so the set is
     * fixed for the life of the response.
     */
    private ReportSet               reportSet;

    public GetReportsResponse(ReportSet reports)
    {
        reportSet = reports;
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
        return "GetReportsResponse";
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


    public ReportSet getReportSet()
    {
        return reportSet;
    }
}
