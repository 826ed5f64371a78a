/*
 * Delivers the reports navigator lock to the client as a ReportsNavigatorLock, fixed in the
 * constructor and read back through getLockable; the response reports no error of its own.
 */
package com.zalvorio.ClientServer.RequestResponse.Reporting;

import com.zalvorio.ClientServer.Data.Locking.ReportsNavigatorLock;
import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

public class GetReportNavigatorLockResponse implements Response, Serializable
{
    private static final long       serialVersionUID    = 50000L;
    
    /**
     * Serialized with the response, so the lock object's class must be serializable as well; a
     * null value is stored and returned unchanged.
     */
    private ReportsNavigatorLock    lockable;

    public GetReportNavigatorLockResponse(ReportsNavigatorLock lockable)
    {
        this.lockable = lockable;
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
        return "GetReportNavigatorLockResponse";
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


    public ReportsNavigatorLock getLockable()
    {
        return lockable;
    }
}
