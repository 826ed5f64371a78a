/*
 * Carries a salary plan year, a salary plan version and a list of employees to the responder that
 * updates those employees' position steps. The constructor keeps the given references as they are,
 * so changes the caller makes to the Vector before the request is serialized are included. The
 * batch is attached afterwards through setRequestBatch and is null until then. All other methods
 * return constants used for routing and permission checks.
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
 * Update the position steps of the given Employees
 */
public class UpdateEmployeePositionStepsForEmpPosRequest implements Request,
		Serializable
{
	private static final long					serialVersionUID	= 50000L;
	private RequestBatch									batch;
	private SalaryPlanYear						year;
	private SalaryPlanVersion					version;
	/**
	 * Held by reference, not copied; it is serialized with the request, so every Employee in it
	 * must itself be serializable.
	 */
	private Vector<Employee>			employeesForEmpPos;
	
	public UpdateEmployeePositionStepsForEmpPosRequest(SalaryPlanYear year,
			SalaryPlanVersion version, Vector<Employee> employeesForEmpPos)
	{
		this.year = year;
		this.version = version;
		this.employeesForEmpPos = employeesForEmpPos;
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
		// The three constant pieces form one fully qualified class name; a typo in any piece
		// changes the returned name without a compile error.
		return "com.zalvorio.Server.Responders." + "SalaryPlan.EmployeePositionAdmin."
				+ "UpdateEmployeePositionStepsForEmpPosResponder";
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
	
	public Vector<Employee> getEmployeesForEmpPos()
	{
		return employeesForEmpPos;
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
