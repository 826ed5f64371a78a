/*
 * Bundles a salary plan year and version with two employee lists, one of changes to create or
 * modify and one of deletes, for the responder named by getResponderClass. Both lists are stored
 * by reference and handed back unchanged by their getters, so nothing here stops the same Employee
 * from appearing in both. No null checks are made, so either list is null if the caller passed
 * null.
 */
package com.zalvorio.ClientServer.RequestResponse.SalaryPlan.EmployeePositionAdmin;

import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Employee;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanVersion;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanYear;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;
import java.util.Vector;

/**
 * Create, modify or delete Employees
 */
public class UpdateEmployeesRequest implements Request, Serializable
{
	private static final long					serialVersionUID	= 50000L;
	private RequestBatch									batch;
	private SalaryPlanYear						year;
	private SalaryPlanVersion					version;
	/**
	 * Employees to create or modify, kept apart from deletes so the receiver can tell the two
	 * operations apart.
	 */
	private Vector<Employee>			changes;
	/**
	 * Employees to remove; they are serialized with the rest of the request, so each element must
	 * be serializable.
	 */
	private Vector<Employee>			deletes;
	
	public UpdateEmployeesRequest(SalaryPlanYear year,
			SalaryPlanVersion version, Vector<Employee> changes, Vector<Employee> deletes)
	{
		this.year = year;
		this.version = version;
		this.changes = changes;
		this.deletes = deletes;
	}
	
	@Override
	public int[] getApplicationAreas()
	{
		// application area: employee positions
		return new int[]
		{ 6 };
	}
	
	@Override
	public int getMajorRoleRequirement()
	{
		// salary plan admin role
		return 3;
	}
	
	@Override
	public String getResponderClass()
	{
		return "com.zalvorio.Server.Responders." + "SalaryPlan.EmployeePositionAdmin."
				+ "UpdateEmployeesResponder";
	}
	
	@Override
	public boolean fromXML(String xml)
	{
		return false;
	}
	
	@Override
	public String toXML()
	{
		return "";
	}

  @Override
  public RequestBatch getRequestBatch()
  {
    return batch;
  }

  @Override
  public void setRequestBatch(RequestBatch requestBatch)
  {
    batch = requestBatch;
  }

	public SalaryPlanYear getYear()
	{
		return year;
	}
	
	public SalaryPlanVersion getVersion()
	{
		return version;
	}
	
	public Vector<Employee> getChanges()
	{
		return changes;
	}
	
	public Vector<Employee> getDeletes()
	{
		return deletes;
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
}
