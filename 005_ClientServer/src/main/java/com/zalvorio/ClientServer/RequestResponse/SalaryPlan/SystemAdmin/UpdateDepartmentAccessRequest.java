/*
 * Carries a Vector of department elements for the class named by getResponderClass. The Vector is
 * fixed in the constructor and read through getDepartments, and the batch is attached separately
 * through setRequestBatch.
 */
package com.zalvorio.ClientServer.RequestResponse.SalaryPlan.SystemAdmin;

import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanElementItem;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;
import java.util.Vector;

public class UpdateDepartmentAccessRequest implements Request, Serializable
{
    private RequestBatch batch;
    /**
     * Holds the caller's Vector itself, so changes the caller makes after construction show
     * through getDepartments and are included if the request is serialized afterwards.
     */
    private Vector<SalaryPlanElementItem> departments;

    public UpdateDepartmentAccessRequest(Vector<SalaryPlanElementItem> departments)
    {
        this.departments = departments;
    }

    @Override
    public String getResponderClass()
    {
        // Built from two literals joined at compile time, so renaming the responder class means
        // changing both.
        return "com.zalvorio.Server.Responders." +
                "SalaryPlan.SystemAdmin.UpdateDepartmentAccessResponder";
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
    
    public Vector<SalaryPlanElementItem> getDepartments()
    {
        return departments;
    }
}
