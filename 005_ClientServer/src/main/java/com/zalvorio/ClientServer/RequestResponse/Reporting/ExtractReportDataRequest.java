/*
 * Asks the server to extract data for one report, routed to the extract responder and guarded by
 * session, user, role 3 and area 5 checks. Unlike the other single-report requests here, the
 * report has a public setter, and the constructor goes through it, so one request object can be
 * pointed at a different report before it is sent.
 */
package com.zalvorio.ClientServer.RequestResponse.Reporting;

import com.zalvorio.ClientServer.Data.Reporting.Report;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

public class ExtractReportDataRequest implements Request, Serializable
{
    private static final long       serialVersionUID    = 50000L;
    
    private Report                  report;
    private RequestBatch            batch;

    public ExtractReportDataRequest(Report report)
    {
        // Uses the setter so that construction and later reassignment store the report the same
        // way.
        setReport(report);
    }

    @Override
    public String getResponderClass()
    {
        return "com.zalvorio.Server.Responders." + "Reporting.ExtractReportDataResponder";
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

    public void setReport(Report report)
    {
        this.report = report;
    }

    @Override
    public boolean requireValidUser()
    {
        return true;
    }
}
