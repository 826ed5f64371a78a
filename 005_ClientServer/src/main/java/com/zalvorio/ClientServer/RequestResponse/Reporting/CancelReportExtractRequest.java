/*
 * Carries one report from client to server as a cancel request, and states the checks the request
 * needs: a valid session, a valid user, major role 3 and application area 5. The batch is attached
 * later through setRequestBatch. The whole object travels by Java serialization, so the report it
 * holds must be serializable too.
 */
package com.zalvorio.ClientServer.RequestResponse.Reporting;

import com.zalvorio.ClientServer.Data.Reporting.Report;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

public class CancelReportExtractRequest implements Request, Serializable
{
    /**
     * Must match between client and server builds, or deserialization fails with
     * InvalidClassException.
     */
    private static final long       serialVersionUID    = 50000L;
    
    private Report                  report;
    /**
     * Stays null until setRequestBatch is called, because the constructor leaves it unset.
     */
    private RequestBatch            batch;

    public CancelReportExtractRequest(Report report)
    {
        this.report = report;
    }

    @Override
    public String getResponderClass()
    {
        return "com.zalvorio.Server.Responders." + "Reporting.CancelReportExtractResponder";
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

    @Override
    public boolean requireValidUser()
    {
        return true;
    }
}
