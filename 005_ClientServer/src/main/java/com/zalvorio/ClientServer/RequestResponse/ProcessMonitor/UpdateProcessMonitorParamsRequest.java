/*
 * Carries a ProcessMonitorParams object to the update responder it names. The parameters are fixed
 * at construction, and only the request batch is set afterwards. The request needs a valid session
 * and user, requires role 0 and reports application area 0. It shares its role and area values
 * with GetProcessMonitorParamsRequest.
 */
package com.zalvorio.ClientServer.RequestResponse.ProcessMonitor;

import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessMonitorParams;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

public class UpdateProcessMonitorParamsRequest
  implements Request, Serializable
{
  private static final long serialVersionUID = 50000L;
  private ProcessMonitorParams params;
  private RequestBatch batch;
  
  /**
   * Stores the reference directly, without null checks or copying.
   */
  public UpdateProcessMonitorParamsRequest(ProcessMonitorParams params)
  {
    this.params = params;
  }
  
  public String getResponderClass()
  {
    return "com.zalvorio.Server.Responders."
        + "ProcessMonitor.UpdateProcessMonitorParamsResponder";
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
   * Builds a new one-element array from getApplicationArea on every call, so callers cannot change
   * later results by editing it.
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
  
  /**
   * Returns the reference given to the constructor; there is no setter.
   */
  public ProcessMonitorParams getParams()
  {
    return this.params;
  }

  public boolean requireValidUser() {
	return true;
}
}
