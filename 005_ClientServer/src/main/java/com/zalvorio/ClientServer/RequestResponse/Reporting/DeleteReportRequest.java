/*
 * Asks the server to delete one report, names the responder class by its fully qualified name, and
 * requires a valid session and a valid user in area 5. The report given to the constructor is held
 * as passed and sent with the request by Java serialization; the batch is attached afterwards.
 */
package com.zalvorio.ClientServer.RequestResponse.Reporting;

import com.zalvorio.ClientServer.Data.Reporting.Report;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

public class DeleteReportRequest implements Request, Serializable
{
    private static final long       serialVersionUID    = 50000L;
    
    private Report                  report;
    /**
     * Null until setRequestBatch runs.
     */
    private RequestBatch            batch;

    public DeleteReportRequest(Report report)
    {
        this.report = report;
    }

    @Override
    public String getResponderClass()
    {
        return "com.zalvorio.Server.Responders." + "Reporting.DeleteReportResponder";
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
        // Returns 2, where every other report request in this package returns 3.
        return 2;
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

    @Override
    public boolean requireValidUser()
    {
        return true;
    }
}
