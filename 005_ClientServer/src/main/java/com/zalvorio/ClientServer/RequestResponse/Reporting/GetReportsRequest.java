/*
 * Request without payload for the set of reports; the matching GetReportsResponse type carries a
 * ReportSet. Routing uses the responder class name from getResponderClass, and access needs a
 * valid session, a valid user, role 3 and area 5.
 */
package com.zalvorio.ClientServer.RequestResponse.Reporting;

import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

public class GetReportsRequest implements Request, Serializable
{
    private static final long       serialVersionUID    = 50000L;

    /**
     * The only state; it stays null until setRequestBatch runs and is serialized with the request
     * once set.
     */
    private RequestBatch            batch;

    public GetReportsRequest()
    {
    }

    @Override
    public String getResponderClass()
    {
        return "com.zalvorio.Server.Responders." + "Reporting.GetReportsResponder";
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

    @Override
    public boolean requireValidUser()
    {
        return true;
    }
}
