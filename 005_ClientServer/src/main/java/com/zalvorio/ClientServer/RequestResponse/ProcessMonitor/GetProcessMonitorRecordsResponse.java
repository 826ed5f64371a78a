/*
 * Wraps the Vector of records sent back for a records request; this response is never flagged as
 * an error.
 */
package com.zalvorio.ClientServer.RequestResponse.ProcessMonitor;

import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;
import java.util.Vector;

public class GetProcessMonitorRecordsResponse
  implements Response, Serializable
{
  private static final long serialVersionUID = 50000L;
  /**
   * A raw Vector, so element types are not checked. getRecords returns the same instance the
   * constructor got, so changes to that Vector show up here.
   */
  private Vector records;
  
  public GetProcessMonitorRecordsResponse(Vector records)
  {
    this.records = records;
  }
  
  public Vector getRecords()
  {
    return this.records;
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
    return "GetProcessMonitorRecordsResponse";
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
