/*
 * Returns a ProcessMonitorParams object to the client. The object is set only in the constructor,
 * and this response never reports an error.
 */
package com.zalvorio.ClientServer.RequestResponse.ProcessMonitor;

import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessMonitorParams;
import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

public class GetProcessMonitorParamsResponse implements Response, Serializable
{
  private static final long serialVersionUID = 50000L;
  private ProcessMonitorParams params;
  
  public GetProcessMonitorParamsResponse(ProcessMonitorParams params)
  {
    this.params = params;
  }
  
  public String toString()
  {
    return "";
  }
  
  public boolean isError()
  {
    return false;
  }
  
  public String getIdentifier()
  {
    return "GetProcessMonitorParamsResponse";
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
   * Returns the same reference the constructor got; null is passed through unchanged.
   */
  public ProcessMonitorParams getParams()
  {
    return this.params;
  }
}
