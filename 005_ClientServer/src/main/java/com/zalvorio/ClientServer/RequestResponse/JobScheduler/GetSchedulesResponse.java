/*
 * Response carrying two vectors, the job schedules and the items they can schedule, exactly as the
 * constructor received them. It always reports success through isError. It identifies itself with
 * a fixed string and has no text or XML form: toString and toXML return "" and fromXML returns
 * false.
 */
package com.zalvorio.ClientServer.RequestResponse.JobScheduler;

import com.zalvorio.ClientServer.Data.JobScheduler.JobSchedule;
import com.zalvorio.ClientServer.Data.JobScheduler.JobScheduleItems;
import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;
import java.util.Vector;

public class GetSchedulesResponse implements Response, Serializable
	{
	private static final long serialVersionUID = 50000L;

	private Vector<JobSchedule> schedules;
	private Vector<JobScheduleItems> schedulables;

	public GetSchedulesResponse
		(
		Vector<JobSchedule> schedules,
		Vector<JobScheduleItems> schedulables
		)
		{
		// Both references are stored as given, so changes the caller makes to the vectors later
		// show through the getters.
		this.schedules = schedules;
		this.schedulables = schedulables;
		}

	public Vector<JobSchedule> getSchedules()
		{
		return schedules;
		}

	public Vector<JobScheduleItems> getSchedulables()
		{
		return schedulables;
		}

  public String toString()
  	{
  	return "";
  	}

  public boolean isError()
    {
    return false;
    }

    /**
     * A fixed literal; code that checks the response type must match this exact string.
     */
    public String getIdentifier()
    	{
    	return "GetSchedulesResponse";
    	}

  	public String toXML()
  		{
  		return "";
  		}

  	public boolean fromXML(String xmlResponse)
  		{
  		return false;
  		}
	}
