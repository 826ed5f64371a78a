/*
 * Asks for the process record of one Monitorable, together with a flag that
 * isRemoveMonitoredRecord exposes. Both values are fixed in the constructor and have no setters;
 * only the request batch is assigned later. The request always needs a valid session and user and
 * major role 3, and reports application area 0.
 */
package com.zalvorio.ClientServer.RequestResponse.ProcessMonitor;

import com.zalvorio.ClientServer.Interfaces.Monitorable;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

public class GetMonitoredProcessRecordRequest implements Request, Serializable
{
  private static final long serialVersionUID = 50000L;
  private RequestBatch batch;
  private Monitorable monitorable;
  /**
   * Set only in the constructor, so it cannot change during the request's life.
   */
  private boolean removeMonitoredRecord;
  
  public GetMonitoredProcessRecordRequest(Monitorable monitorable, boolean removeMonitoredRecord)
  {
    this.monitorable = monitorable;
    this.removeMonitoredRecord = removeMonitoredRecord;
  }
  
  public String getResponderClass()
  {
    return "com.zalvorio.Server.Responders."
        + "ProcessMonitor.GetMonitoredProcessRecordResponder";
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
    return 3;
  }
  
  /**
   * Writes 0 inline because this class has no getApplicationArea method. Each call builds a new
   * one-element array, so changing the returned array does not affect later calls.
   */
  public int[] getApplicationAreas()
  {
    int[] areas = new int[1];
    areas[0] = 0;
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
  
  public boolean isRemoveMonitoredRecord()
  {
    return this.removeMonitoredRecord;
  }
  
  public Monitorable getMonitorable()
  {
    return this.monitorable;
  }

  public boolean requireValidUser() {
	return true;
}
}
