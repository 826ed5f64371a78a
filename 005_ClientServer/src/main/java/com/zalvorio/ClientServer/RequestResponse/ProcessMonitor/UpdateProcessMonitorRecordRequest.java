/*
 * Sends one ProcessRecord to the record-update responder it names. The constructor stores the
 * record through setRecord, and setRecord can also swap it later. The request needs a valid
 * session and user and role 3, and reports application area 9, the same values as the single-user
 * records and delete requests.
 */
package com.zalvorio.ClientServer.RequestResponse.ProcessMonitor;

import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

public class UpdateProcessMonitorRecordRequest
  implements Request, Serializable
{
  private static final long serialVersionUID = 50000L;
  private RequestBatch batch;
  private ProcessRecord record;
  
  public UpdateProcessMonitorRecordRequest(ProcessRecord record)
  {
    setRecord(record);
  }
  
  public String getResponderClass()
  {
    return "com.zalvorio.Server.Responders."
        + "ProcessMonitor.UpdateProcessMonitorRecordResponder";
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
   * Fixed at 3 whatever record is carried; unlike the delete and list requests, no field changes
   * it.
   */
  public int getMajorRoleRequirement()
  {
    return 3;
  }
  
  public int getApplicationArea()
  {
    return 9;
  }
  
  /**
   * Wraps getApplicationArea in a new one-element array on every call.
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
  
  public ProcessRecord getRecord()
  {
    return this.record;
  }
  
  public void setRecord(ProcessRecord record)
  {
    this.record = record;
  }

  public boolean requireValidUser() {
	return true;
}
}
