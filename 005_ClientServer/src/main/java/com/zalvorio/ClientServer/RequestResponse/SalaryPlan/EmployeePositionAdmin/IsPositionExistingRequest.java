/*
 * Asks whether a position exists for a given salary plan year and version, and passes the three
 * values unchanged to the responder named by getResponderClass. Access needs a valid user and
 * session, role level 3 and area 6. The batch field stays null until setRequestBatch assigns it.
 */
package com.zalvorio.ClientServer.RequestResponse.SalaryPlan.EmployeePositionAdmin;

import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Position;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanVersion;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanYear;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

/**
 * With no explicit serialVersionUID, Java derives one from the class structure, so adding or
 * renaming members changes it and older serialized instances no longer load.
 */
public class IsPositionExistingRequest implements Request, Serializable
{
	private RequestBatch batch;
	/**
	 * Year, version and position are kept as given, with no null checks, and the getters return
	 * those same objects.
	 */
	private SalaryPlanYear year;
	private SalaryPlanVersion version;
	private Position position;
	
	
	public IsPositionExistingRequest(SalaryPlanYear year, SalaryPlanVersion version, Position position)
	{
		this.year = year;
		this.version = version;
		this.position = position;
	}
	
	
	
	@Override
	public boolean requireValidUser()
	{
		return true;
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
		return new int[] {6};
	}
	

	
	@Override
	public String getResponderClass()
	{
		return "com.zalvorio.Server.Responders." + "SalaryPlan.EmployeePositionAdmin.IsPositionExistingResponder";
	}
	
	
	
	@Override
	public RequestBatch getRequestBatch() 
	{
		return this.batch;
	}

	@Override
	public void setRequestBatch(RequestBatch batch) 
	{
		this.batch = batch;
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
	

	
	public SalaryPlanYear getYear()
	{
		return this.year;
	}
	public SalaryPlanVersion getVersion()
	{
		return this.version;
	}
	public Position getPosition()
	{
		return this.position;
	}
}
