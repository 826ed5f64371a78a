/*
 * Request for job schedules, shaped by four flags fixed at construction: all users or only the
 * caller, whether to request locks, headers only, and whether to load additional parameters. The
 * all-users flag also sets the role level, 0 when set and 3 otherwise. It lists two application
 * areas, while getApplicationArea reports 8 alone.
 */
package com.zalvorio.ClientServer.RequestResponse.JobScheduler;

import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

public class GetSchedulesRequest implements Request, Serializable
	{
	private static final long serialVersionUID = 50000L;
	
	private RequestBatch batch;
	private boolean getForAllUsers;
	private boolean requestLocks;
	private boolean isHeadersOnly;
	private boolean loadAddParams;
	
	public GetSchedulesRequest(boolean getForAllUsers, boolean requestLocks, boolean isHeadersOnly,
			boolean loadAddParams)
		{
		this.getForAllUsers = getForAllUsers;
		this.requestLocks = requestLocks;
		this.isHeadersOnly = isHeadersOnly;
		this.loadAddParams = loadAddParams;
		}
	
	public String getResponderClass()
		{
		return "com.zalvorio.Server.Responders." + "JobScheduler.GetSchedulesResponder";
		}
	
  /**
   * Delegates to getBatch, so both return the same stored batch.
   */
  public RequestBatch getRequestBatch()
  	{
  	return getBatch();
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
   * Asking for every user's schedules returns 0 instead of the 3 used for the caller's own
   * schedules.
   */
  public int getMajorRoleRequirement()
    {
    if (isGetForAllUsers())
    	{
    	return 0;
    	}
    
	return 3; 
    }

	/**
	 * Fixed to {8, 4}, independent of getApplicationArea, which returns only 8.
	 */
	public int[] getApplicationAreas()
	  {
	  int[] areas = new int[2];

	  areas[0] = 8;
	  areas[1] = 4;
	  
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

	public RequestBatch getBatch()
    {
    return batch;
    }

	public boolean isGetForAllUsers()
    {
    return getForAllUsers;
    }

	public boolean isRequestLocks()
    {
    return requestLocks;
    }

	public boolean isHeadersOnly()
		{
		return isHeadersOnly;
		}

	/**
	 * Returns the flag passed as loadAddParams in the constructor.
	 */
	public boolean isLoadAddParms()
		{
		return this.loadAddParams;
		}
	}
