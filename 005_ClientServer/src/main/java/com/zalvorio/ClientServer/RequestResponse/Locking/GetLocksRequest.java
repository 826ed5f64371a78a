/*
 * Asks the server for a list of locks and carries nothing but its batch. The batch field is public
 * and also reachable through setRequestBatch, so it can be assigned either way. The request
 * reports role requirement 0 and application area 1, which getApplicationAreas wraps in a
 * one-element array.
 */
package com.zalvorio.ClientServer.RequestResponse.Locking;

import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

public class GetLocksRequest implements Request, Serializable
{

  private static final long serialVersionUID = 50000L;
  public RequestBatch batch;

  public GetLocksRequest()
  {
    super();
  }

  public String getResponderClass()
  {
    return "com.zalvorio.Server.Responders." + "Locking.GetLocksResponder";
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
    return 0;
  }

  public int[] getApplicationAreas()
  {
    int[] theResult = {getApplicationArea()};
    return theResult;
  }

  public int getApplicationArea()
  {
    return 1;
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
