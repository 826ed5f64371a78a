/*
 * Sends a list of reports for deletion in one request, with the same session, user, role 3 and
 * area 5 requirements as the other report requests. The list is stored by reference and not
 * copied, so the server receives the list as it stands when the request is serialized, including
 * any changes the caller makes before then.
 */
package com.zalvorio.ClientServer.RequestResponse.Reporting;

import com.zalvorio.ClientServer.Data.Reporting.Report;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;
import java.util.List;

public class DeleteStoredReportsRequest implements Request, Serializable
{
    private static final long       serialVersionUID    = 50000L;
    
    /**
     * May be empty or null, and nothing here checks it; serializing the request also serializes
     * every report in the list.
     */
    private List<Report>            reports;
    /**
     * Unset until setRequestBatch is called.
     */
    private RequestBatch            batch;

    public DeleteStoredReportsRequest(List<Report> reports)
    {
        this.reports = reports;
    }

    public String getResponderClass()
    {
        return "com.zalvorio.Server.Responders." + "Reporting.DeleteStoredReportsResponder";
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


    public List<Report> getReports()
    {
        return reports;
    }

    @Override
    public boolean requireValidUser()
    {
        return true;
    }
}
