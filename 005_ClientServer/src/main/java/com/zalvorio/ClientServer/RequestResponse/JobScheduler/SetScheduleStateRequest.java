/*
 * Carries a request to change the state of a single job schedule, and names the server responder
 * class that handles it as a fixed string. A caller builds it with the schedule and a state code,
 * then attaches a batch through setRequestBatch. getMajorRoleRequirement reads both the schedule's
 * user name and that batch, so its answer depends on whether the batch has been set.
 */
package com.zalvorio.ClientServer.RequestResponse.JobScheduler;

import com.zalvorio.ClientServer.Data.JobScheduler.JobSchedule;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

public class SetScheduleStateRequest implements Request, Serializable
{

  private static final long serialVersionUID = 50000L;
  /**
   * These are state codes a caller may pass as setState. The values match the pause and resume
   * codes in SetSchedulerStateRequest.
   */
  public static final int SCHEDULER_PAUSE = 2;
  public static final int SCHEDULER_RESUME = 3;
  private RequestBatch batch;
  public int setState;
  private com.zalvorio.ClientServer.Data.JobScheduler.JobSchedule jobSchedule;

  public SetScheduleStateRequest(JobSchedule js, int setState)
  {
    super();
    jobSchedule = js;
    this.setState = setState;
  }

  public JobSchedule getJobSchedule()
  {
    return jobSchedule;
  }

  public String getResponderClass()
  {
    return "com.zalvorio.Server.Responders." + "JobScheduler.SetScheduleStateResponder";
  }

  public RequestBatch getRequestBatch()
  {
    return batch;
  }

  public void setRequestBatch(RequestBatch _payload)
  {
    batch = _payload;
  }

  public boolean requireValidSession()
  {
    return true;
  }

  public int getMajorRoleRequirement()
  {
    // Returns 3 only when a batch is attached and its user name exactly equals the schedule's user
    // name, case included. With no batch, or with a different user, the result is 0.
    if (batch != null && jobSchedule.getUserName().equals(batch.getUserName()))
      return 3;
    return 0;
  }

  public int[] getApplicationAreas()
  {
    int[] theResult = {getApplicationArea()};
    return theResult;
  }

  public int getApplicationArea()
  {
    return 8;
  }

  public String toXML()
  {
    String strResult = "";

    return strResult;
  }

  public boolean fromXML(String _xml)
  {
    return false;
  }

  public boolean requireValidUser()
  {
    return true;
  }
}
