/*
 * Requests a report's definition from the server, with a flag saying whether a lock is also
 * wanted. Both values are fixed in the constructor and read back through getReport and
 * isRequestLock, while the batch is attached later through setRequestBatch. Like the other report
 * requests, it needs a valid session and user, role 3 and area 5, and it travels by Java
 * serialization.
 */
package com.zalvorio.ClientServer.RequestResponse.Reporting;

import com.zalvorio.ClientServer.Data.Reporting.Report;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

public class GetReportDefinitionRequest implements Request, Serializable
{
    private static final long       serialVersionUID    = 50000L;

    private RequestBatch            batch;
    private Report                  report;
    /**
     * Passed through unchanged; its use is left to the responder named in getResponderClass.
     */
    private boolean                 lock;

    public GetReportDefinitionRequest(Report report, boolean lock)
    {
        this.report = report;
        this.lock = lock;
    }

    @Override
    public String getResponderClass()
    {
        return "com.zalvorio.Server.Responders." + "Reporting.GetReportDefinitionResponder";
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


    public Report getReport()
    {
        return report;
    }

    public boolean isRequestLock()
    {
        return lock;
    }

    @Override
    public boolean requireValidUser()
    {
        return true;
    }
}
