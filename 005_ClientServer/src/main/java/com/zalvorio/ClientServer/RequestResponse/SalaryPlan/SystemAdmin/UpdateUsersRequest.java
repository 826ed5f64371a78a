/*
 * Carries a Vector of users for the class named by getResponderClass. The Vector is fixed at
 * construction and read through getUsers, and the batch is attached separately. The session, user,
 * role and area requirements are the same constants as in the other SystemAdmin requests.
 */
package com.zalvorio.ClientServer.RequestResponse.SalaryPlan.SystemAdmin;

import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanUser;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;
import java.util.Vector;

/**
 * Class defines the attributes of a UpdateUsersRequest request object
 *
 */
public class UpdateUsersRequest implements Request, Serializable
{
    private RequestBatch batch;
    /**
     * The caller's Vector is kept, not copied, so later edits to it are visible through getUsers.
     */
    private Vector<SalaryPlanUser> users;

    public UpdateUsersRequest(Vector<SalaryPlanUser> users)
    {
        this.users = users;
    }

    @Override
    public String getResponderClass()
    {
        // Two literals joined at compile time form the responder name; keep both in step with that
        // class.
        return "com.zalvorio.Server.Responders." +
                "SalaryPlan.SystemAdmin.UpdateUsersResponder";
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
    
    public Vector<SalaryPlanUser> getUsers()
    {
        return users;
    }
}
