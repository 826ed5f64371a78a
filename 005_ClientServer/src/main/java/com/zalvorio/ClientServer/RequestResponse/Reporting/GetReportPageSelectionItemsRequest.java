/*
 * Sends a ReportPageSelection to the server to fetch its items, and the matching response type
 * carries a ReportPageSelection back. The selection is stored as given in the constructor and read
 * through getReportPageSelection, while the batch is attached later. Like the other report
 * requests, it needs a valid session and user, role 3 and area 5.
 */
package com.zalvorio.ClientServer.RequestResponse.Reporting;

import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportPageSelection;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

public class GetReportPageSelectionItemsRequest implements Request, Serializable
{
    private static final long       serialVersionUID    = 50000L;
    
    private RequestBatch            batch;
    /**
     * Held by reference from the constructor and has no setter, so only building a new request
     * replaces it; it is serialized along with the request.
     */
    private ReportPageSelection     reportPageSelection;

    public GetReportPageSelectionItemsRequest(ReportPageSelection reportPageSelection)
    {
        this.reportPageSelection = reportPageSelection;
    }

    @Override
    public String getResponderClass()
    {
        return "com.zalvorio.Server.Responders." + "Reporting.GetReportPageSelectionItemsResponder";
    }

    @Override
    public RequestBatch getRequestBatch()
    {
        return batch;
    }

    @Override
    public void setRequestBatch(RequestBatch batch)
    {
        this.batch = batch;
    }

    @Override
    public boolean requireValidSession()
    {
        return true;
    }

    @Override
    public int getMajorRoleRequirement()
    {
        return 3;
    }

    @Override
    public int[] getApplicationAreas()
    {
        return new int[]{ 5 };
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

    @Override
    public boolean requireValidUser()
    {
        return true;
    }
}
