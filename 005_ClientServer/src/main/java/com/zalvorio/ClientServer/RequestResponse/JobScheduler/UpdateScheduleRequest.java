/*
 * Carries a changed job schedule to the server, routed by the responder class name it returns. A
 * batch should be attached through setRequestBatch before getMajorRoleRequirement runs, because
 * that method compares the schedule's user name with the batch's.
 */
package com.zalvorio.ClientServer.RequestResponse.JobScheduler;

import com.zalvorio.ClientServer.Data.JobScheduler.JobSchedule;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

public class UpdateScheduleRequest implements Request, Serializable
{

  private static final long serialVersionUID = 50000L;
  private JobSchedule js;
  private RequestBatch batch;

  public UpdateScheduleRequest(JobSchedule schedule)
  {
    super();
    js = schedule;
  }

  public JobSchedule getJobSchedule()
  {
    return js;
  }

  public String getResponderClass()
  {
    return "com.zalvorio.Server.Responders." + "JobScheduler.UpdateScheduleResponder";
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
    // The comparison ignores case. A schedule whose user name matches the batch user, or equals
    // "<Shared>" in any case, gives 3. For example, user "Ann" with batch user "ann" gives 3,
    // while "bob" with batch user "ann" gives 2.
    if (!js.getUserName().equalsIgnoreCase(batch.getUserName()) && !js.getUserName().equalsIgnoreCase("<Shared>"))
      return 2;
    else
      return 3;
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
