/*
 * Returns a ReportPageSelection to the client, the same type that the request sends. It is fixed
 * at construction, read through getReportPageSelection, and never flagged as an error.
 */
package com.zalvorio.ClientServer.RequestResponse.Reporting;

import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportPageSelection;
import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

public class GetReportPageSelectionItemsResponse implements Response, Serializable
{
    private static final long       serialVersionUID    = 50000L;

    /**
     * The value given to the constructor, null included; with no setter it cannot change
     * afterwards, and it is serialized with the response.
     */
    private ReportPageSelection     reportPageSelection;
    
    public GetReportPageSelectionItemsResponse(ReportPageSelection reportPageSelection)
    {
        this.reportPageSelection = reportPageSelection;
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
        return "GetReportPageSelectionItemsResponse";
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


    public ReportPageSelection getReportPageSelection()
    {
        return reportPageSelection;
    }
}
