/*
 * Requests a list of process monitor records, with a flag that chooses between all users and the
 * session user only. The constructor sets the flag through setForAllUsers. getMajorRoleRequirement
 * reads the flag on each call, so calling setForAllUsers later changes the role the request needs.
 */
package com.zalvorio.ClientServer.RequestResponse.ProcessMonitor;

import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

public class GetProcessMonitorRecordsRequest
  implements Request, Serializable
{
  private static final long serialVersionUID = 50000L;
  private boolean forAllUsers;
  private RequestBatch batch;
  
  public GetProcessMonitorRecordsRequest(boolean forAllUsers)
  {
    setForAllUsers(forAllUsers);
  }
  
  public String getResponderClass()
  {
    return "com.zalvorio.Server.Responders."
        + "ProcessMonitor.GetProcessMonitorRecordsResponder";
  }
  
  public RequestBatch getRequestBatch()
  {
    return this.batch;
  }
  
  public void setRequestBatch(RequestBatch b)
  {
    this.batch = b;
  }
  
  public boolean requireValidSession()
  {
    return true;
  }
  
  /**
   * All-users requests need level 0 and other requests need level 3. For example, new
   * GetProcessMonitorRecordsRequest(true) returns 0.
   */
  public int getMajorRoleRequirement()
  {
    if (isForAllUsers()) {
      return 0;
    }
    return 3;
  }
  
  public int getApplicationArea()
  {
    // Shared with getApplicationAreas, which wraps this value in a one-element array.
    return 9;
  }
  
  public int[] getApplicationAreas()
  {
    int[] areas = new int[1];
    areas[0] = getApplicationArea();
    return areas;
  }
  
  public String toXML()
  {
    return "";
  }
  
  public boolean fromXML(String xml)
  {
    return false;
  }
  
  public boolean isForAllUsers()
  {
    return this.forAllUsers;
  }
  
  public void setForAllUsers(boolean forAllUsers)
  {
    this.forAllUsers = forAllUsers;
  }

  public boolean requireValidUser() {
	return true;
}
}
