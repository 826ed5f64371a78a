/*
 * Carries a year, a version and an element mapping for the class named by getResponderClass. All
 * three are fixed in the constructor and read back through getters, while the batch is attached
 * later through setRequestBatch. The session, user, role value 3 and application area 6
 * requirements are constant return values, the same as in the other SystemAdmin requests in this
 * package.
 */
package com.zalvorio.ClientServer.RequestResponse.SalaryPlan.SystemAdmin;

import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.ElementMapping;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanVersion;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanYear;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

/**
 * Class defines the attributes of a request load a model
 *
 */
public class LoadModelRequest implements Request, Serializable
{
    /**
     * Stays null until setRequestBatch runs, since the constructor does not take a batch.
     */
    private RequestBatch batch;
    private SalaryPlanYear year;
    private SalaryPlanVersion version;
    private ElementMapping elementMapping;

    /**
     * None of the three arguments is checked, so nulls pass through to the getters unchanged.
     */
    public LoadModelRequest(SalaryPlanYear year, SalaryPlanVersion version, ElementMapping elementMapping)
    {
        this.year = year;
        this.version = version;
        this.elementMapping = elementMapping;
    }

    @Override
    public String getResponderClass()
    {
        return "com.zalvorio.Server.Responders." +
                "SalaryPlan.SystemAdmin.LoadModelResponder";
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
    public boolean requireValidUser()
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
        // Each call allocates a fresh array, which keeps callers from altering one another's
        // result.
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
    
    public SalaryPlanYear getYear()
    {
        return year;
    }
    
    public SalaryPlanVersion getVersion()
    {
        return version;
    }
    
    public ElementMapping getElementMapping()
    {
        return elementMapping;
    }
    
}
