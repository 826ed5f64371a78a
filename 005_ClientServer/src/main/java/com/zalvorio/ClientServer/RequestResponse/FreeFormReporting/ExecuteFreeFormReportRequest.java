/*
 * Carries a free-form report from client to server for the responder named in getResponderClass,
 * and declares the checks that go with it: a valid session and user, role requirement 3 and four
 * application areas. The report is fixed at construction. The batch is attached later through
 * setRequestBatch, so getRequestBatch returns null until that call.
 */
package com.zalvorio.ClientServer.RequestResponse.FreeFormReporting;

import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReport;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

public class ExecuteFreeFormReportRequest implements Request, Serializable
{

    private static final long serialVersionUID = 50000L;

    private RequestBatch batch;

    private FreeFormReport report;

    public ExecuteFreeFormReportRequest(FreeFormReport report)
    {
        this.report = report;
    }

    @Override
    public String getResponderClass()
    {
        // The responder is named by a string rather than a class reference, so the compiler does
        // not check it; renaming or moving that class needs a matching change here.
        return "com.zalvorio.Server.Responders." +
        "FreeFormReporting.ExecuteFreeFormReportResponder";
    }

    @Override
    public RequestBatch getRequestBatch()
    {
        return this.batch;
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
        return new int[] { 7,
        6,
        4,
        10 };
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

    public FreeFormReport getReport()
    {
        return report;
    }

    @Override
    public boolean requireValidUser()
    {
        return true;
    }
}
