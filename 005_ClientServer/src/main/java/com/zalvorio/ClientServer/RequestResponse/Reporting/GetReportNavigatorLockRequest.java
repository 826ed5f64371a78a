/*
 * Asks the server for the reports navigator lock without sending any payload; its only state is
 * the batch it is later placed in. It is handled by the responder named in getResponderClass and
 * needs a valid session, a valid user, role 3 and area 5.
 */
package com.zalvorio.ClientServer.RequestResponse.Reporting;

import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

public class GetReportNavigatorLockRequest implements Request, Serializable
{
    private static final long       serialVersionUID    = 50000L;
    
    /**
     * Null until setRequestBatch is called, so getRequestBatch returns null before then.
     */
    private RequestBatch            batch;

    public GetReportNavigatorLockRequest()
    {
    }

    @Override
    public String getResponderClass()
    {
        return "com.zalvorio.Server.Responders." + "Reporting.GetReportNavigatorLockResponder";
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
