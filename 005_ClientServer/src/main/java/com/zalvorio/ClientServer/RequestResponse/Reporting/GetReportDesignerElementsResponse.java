/*
 * Returns the report designer's elements to the client in one ReportDesignerElements object,
 * stored at construction and read through getReportDesignerElements. The response has no error
 * state of its own: isError is always false and toString gives an empty string.
 */
package com.zalvorio.ClientServer.RequestResponse.Reporting;

import com.zalvorio.ClientServer.Data.Reporting.ReportDesignerElements;
import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

public class GetReportDesignerElementsResponse implements Response, Serializable
{
    private static final long       serialVersionUID    = 50000L;
    
    private ReportDesignerElements  elements;

    public GetReportDesignerElementsResponse(ReportDesignerElements elements)
    {
        this.elements = elements;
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
        return "GetReportDesignerElementsResponse";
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


    /**
     * Returns the stored object itself and not a copy, so changes a caller makes are seen by every
     * other holder of that reference.
     */
    public ReportDesignerElements getReportDesignerElements()
    {
        return elements;
    }
}
