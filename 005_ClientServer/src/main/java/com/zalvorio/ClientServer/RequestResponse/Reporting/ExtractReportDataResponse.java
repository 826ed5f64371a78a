/*
 * Returns the extracted data for a report to the client as a single ReportData object, set once in
 * the constructor and read through getReportData; the response itself never signals an error.
 */
package com.zalvorio.ClientServer.RequestResponse.Reporting;

import com.zalvorio.ClientServer.Data.Reporting.Views.ReportData;
import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

public class ExtractReportDataResponse implements Response, Serializable
{
    private static final long       serialVersionUID    = 50000L;

    /**
     * Holds whatever the constructor received, null included, and has no setter, so it cannot
     * change after construction.
     */
    private ReportData              reportData;
    
    public ExtractReportDataResponse(ReportData rd)
    {
        reportData = rd;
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
        return "ExtractReportDataResponse";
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


    public ReportData getReportData()
    {
        return reportData;
    }
}
