/*
 * Requests the current process monitor parameters. It carries no data besides the request batch,
 * which stays null until setRequestBatch is called. It needs a valid session and user, requires
 * role 0 and reports application area 0.
 */
package com.zalvorio.ClientServer.RequestResponse.ProcessMonitor;

import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

public class GetProcessMonitorParamsRequest implements Request, Serializable
{
  private static final long serialVersionUID = 50000L;
  private RequestBatch batch;
  
  public String getResponderClass()
  {
    return "com.zalvorio.Server.Responders."
        + "ProcessMonitor.GetProcessMonitorParamsResponder";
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
  
  public int getMajorRoleRequirement()
  {
    return 0;
  }
  
  public int getApplicationArea()
  {
    return 0;
  }
  
  /**
   * Wraps getApplicationArea in a new one-element array, so overriding that method changes both
   * results.
   */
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

  public boolean requireValidUser() {
	return true;
}
}
