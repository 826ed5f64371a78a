/*
 * A request with no parameters of its own: it holds only a batch supplied through setRequestBatch,
 * and it states its access needs as constants (a valid session and user, role value 3 and area 6).
 */
package com.zalvorio.ClientServer.RequestResponse.SalaryPlan.SystemAdmin;

import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

/**
 * Class defines the attributes request for a a default active Version and Year
 *
 */
public class GetDefaultVersionYearRequest implements Request, Serializable
{
    /**
     * Stays null until setRequestBatch is called, because no constructor sets it.
     */
    private RequestBatch batch;

    @Override
    public String getResponderClass()
    {
        // The responder name is joined from two literals at compile time, so renaming that class
        // means editing both pieces.
        return "com.zalvorio.Server.Responders." +
                "SalaryPlan.SystemAdmin.GetDefaultVersionYearResponder";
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
    public boolean requireValidUser()
    {
        return true;
    }

    @Override
    public int[] getApplicationAreas()
    {
        // A new array is built on each call, so a caller that changes it cannot alter what later
        // calls return.
        return new int[] {6};
    }

    @Override
    public String toXML() {
        return "";
    }

    @Override
    public boolean fromXML(String xml) {
        return false;
    }
}
