/*
 * Carries Position changes and deletions for one salary plan year and version to the responder
 * named by getResponderClass. The constructor keeps the four arguments as given, without copying
 * them or checking for null. The batch field is filled in later through setRequestBatch. The
 * getters return the stored references, so a responder reading getChanges sees the same Vector
 * object the caller built.
 */
package com.zalvorio.ClientServer.RequestResponse.SalaryPlan.EmployeePositionAdmin;

import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Position;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanVersion;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanYear;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;
import java.util.Vector;

/**
 * Create, modify or delete Positions
 */
public class UpdatePositionsRequest implements Request, Serializable
{
	private static final long					serialVersionUID	= 50000L;
	/**
	 * Not set by the constructor; it stays null until setRequestBatch is called.
	 */
	private RequestBatch									batch;
	private SalaryPlanYear						year;
	private SalaryPlanVersion					version;
	/**
	 * Positions to create or modify, held apart from deletes so both operations travel in one
	 * request.
	 */
	private Vector<Position>			changes;
	private Vector<Position>			deletes;
	
	public UpdatePositionsRequest(SalaryPlanYear year,
			SalaryPlanVersion version, Vector<Position> changes,
			Vector<Position> deletes)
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
				+ "UpdatePositionsResponder";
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

  /**
   * Replaces any batch set before; passing null clears it.
   */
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
	
	public Vector<Position> getChanges()
	{
		return changes;
	}
	
	public Vector<Position> getDeletes()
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
