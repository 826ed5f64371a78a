/*
 * Acknowledges a record update with no payload; isError always returns false and the identifier is
 * a fixed literal.
 */
package com.zalvorio.ClientServer.RequestResponse.ProcessMonitor;

import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

public class UpdateProcessMonitorRecordResponse
  implements Response, Serializable
{
  private static final long serialVersionUID = 50000L;
  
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
    return "UpdateProcessMonitorRecordResponse";
  }
  
  public String toXML()
  {
    return "";
  }
  
  public boolean fromXML(String xml)
  {
    return false;
  }
}
