/*
 * Carries one Employee and one GalleryImage to the server-side responder named by
 * getResponderClass, which handles the picture update. The constructor stores both references as
 * given, without copying them or checking for null. The batch is attached afterwards through
 * setRequestBatch and stays null until then. The remaining methods return fixed values for the
 * area and role checks and the responder name, and require a valid session and user.
 */
package com.zalvorio.ClientServer.RequestResponse.SalaryPlan.EmployeePositionAdmin;

import com.zalvorio.ClientServer.Data.General.GalleryImage;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Employee;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

/**
 * Update the picture of an Employee
 */
public class UpdateEmployeePictureRequest implements Request, Serializable
{
	
	/**
	 * Deserialization fails with InvalidClassException if this value differs between the sending
	 * and receiving side, so change it on both together.
	 */
	private static final long					serialVersionUID	= 50000L;
	private RequestBatch									batch;
	private Employee							employee;
	private GalleryImage				picture;
	
	public UpdateEmployeePictureRequest(Employee employee, GalleryImage picture)
	{
		this.employee = employee;
		this.picture = picture;
	}
	
	@Override
	public int[] getApplicationAreas()
	{
		// application area: employee positions
		return new int[] {
			6
		};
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
		return "com.zalvorio.Server.Responders." + "SalaryPlan.EmployeePositionAdmin." +
		"UpdateEmployeePictureResponder";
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
  public RequestBatch getRequestBatch ()
  {
    return batch;
  }
  
  @Override
  public void setRequestBatch (RequestBatch requestBatch)
  {
    batch = requestBatch;
  }

  public boolean requireValidSession()
  {
    return true;
  }

	public Employee getEmployee()
	{
		return employee;
	}
	
	public GalleryImage getPicture()
	{
		return picture;
	}

  public boolean requireValidUser()
  {
    return true;
  }
}
