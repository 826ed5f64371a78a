/*
 * Sends one ProcessRecord back to the client; the record is set once in the constructor and this
 * response is never flagged as an error.
 */
package com.zalvorio.ClientServer.RequestResponse.ProcessMonitor;

import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;
import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

public class GetMonitoredProcessRecordResponse implements Response, Serializable
{
  private static final long serialVersionUID = 50000L;
  private ProcessRecord processRecord;
  
  public GetMonitoredProcessRecordResponse(ProcessRecord processRecord)
  {
    this.processRecord = processRecord;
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
   * The identifier is a literal copy of the class name, so renaming the class leaves it unchanged.
   */
  public String getIdentifier()
  {
    return "GetMonitoredProcessRecordResponse";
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
   * Returns whatever the constructor was given, including null; no check is made.
   */
  public ProcessRecord getProcessRecord()
  {
    return this.processRecord;
  }
}
