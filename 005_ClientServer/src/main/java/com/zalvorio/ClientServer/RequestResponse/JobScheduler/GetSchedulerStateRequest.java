/*
 * Request with no payload that asks the server for the scheduler's state. It requires a valid
 * session and user, a fixed role level of 3 and application area 8. The batch is only stored and
 * returned, and XML conversion is not supported.
 */
package com.zalvorio.ClientServer.RequestResponse.JobScheduler;

import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

public class GetSchedulerStateRequest implements Request, Serializable
	{
	private static final long serialVersionUID = 50000L;
	
	private RequestBatch batch;
	
	public GetSchedulerStateRequest()
		{
		}
	
	public String getResponderClass()
		{
		return "com.zalvorio.Server.Responders." + "JobScheduler.GetSchedulerStateResponder";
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

  public int getMajorRoleRequirement()
    {
    return 3;
    }
  
	/**
	 * Always a one-element array holding the value of getApplicationArea.
	 */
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
