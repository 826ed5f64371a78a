/*
 * Request that carries one JobSchedule to the server for deletion and names its responder class as
 * a string. It requires a valid session and user, sets its role level from whether the batch user
 * owns the schedule, and always reports application area 8. XML conversion is not supported: toXML
 * returns "" and fromXML returns false.
 */
package com.zalvorio.ClientServer.RequestResponse.JobScheduler;

import com.zalvorio.ClientServer.Data.JobScheduler.JobSchedule;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

public class DeleteScheduleRequest implements Request, Serializable
	{
	private static final long serialVersionUID = 50000L;
	
	/**
	 * Stays null until setRequestBatch is called, and getMajorRoleRequirement depends on it.
	 */
	private RequestBatch batch;
	public JobSchedule js;
	
	public DeleteScheduleRequest(JobSchedule js)
		{
		this.js = js;
		}
	
	/**
	 * Built from two literals; the server-side class must exist under exactly this fully qualified
	 * name.
	 */
	public String getResponderClass()
		{
		return "com.zalvorio.Server.Responders." + "JobScheduler.DeleteScheduleResponder";
		}
	
	public JobSchedule getJobSchedule()
		{
		return js;
		}

  public RequestBatch getRequestBatch()
  	{
  	return this.batch;
  	}

  public void setRequestBatch(RequestBatch batch)
  	{
  	this.batch = batch;
  	}
  
  public boolean requireValidSession()
  	{
  	return true;
  	}
  
  public boolean requireValidUser()
	{
	return true;
	}

  /**
   * Returns 3 only when a batch is set and its user name matches the schedule's user name,
   * ignoring case; with no batch yet it returns 1, so call setRequestBatch first.
   */
  public int getMajorRoleRequirement()
    {
    // the schedule's own user needs a lesser role than anyone else
    if (batch != null)
    	{
    	if (js.getUserName().equalsIgnoreCase(batch.getUserName()))
    		{
    		return 3;
    		}
    	}
    return 1;
    }

	public int[] getApplicationAreas()
	  {
	  int[] areas = new int[1];

	  areas[0] = getApplicationArea();

	  return areas;
	  }
	
  public int getApplicationArea()
    {
    return 8;
    }
	
  public String toXML()
  	{
  	return "";
  	}

	public boolean fromXML(String xmlRequest)
		{
		/* can't do anything here */
		return false;
		}
	}
