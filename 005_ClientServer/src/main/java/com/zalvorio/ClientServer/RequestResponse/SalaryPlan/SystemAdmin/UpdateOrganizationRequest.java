/*
 * Carries one organization for the class named by getResponderClass. The organization is fixed in
 * the constructor and returned by getOrganization, and the batch is attached afterwards through
 * setRequestBatch.
 */
package com.zalvorio.ClientServer.RequestResponse.SalaryPlan.SystemAdmin;

import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.Organization;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

/**
 * Class defines the attributes of the UpdateOrganizationRequest request object
 *
 */
public class UpdateOrganizationRequest implements Request, Serializable
{
    /**
     * Unset until setRequestBatch runs.
     */
    private RequestBatch batch;
    /**
     * Serialized with the request, so a non-null organization must itself be Serializable or
     * writing the request throws NotSerializableException.
     */
    private Organization organization;

    /**
     * There is no null check; a null organization reaches getOrganization unchanged.
     */
    public UpdateOrganizationRequest(Organization organization)
    {
        this.organization = organization;
    }

    @Override
    public String getResponderClass()
    {
        return "com.zalvorio.Server.Responders." +
                "SalaryPlan.SystemAdmin.UpdateOrganizationResponder";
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
        // A new array on each call, so changing it does not affect later results.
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
    
    public Organization getOrganization()
    {
        return organization;
    }
        
}
