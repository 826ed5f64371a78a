/*
 * Asks the server about a single Lockable object, which the constructor stores and getLockable
 * returns to the responder named in getResponderClass. It needs a valid session and user, and
 * reports application area 0. Its role requirement is 4, a higher number than the 3 used by the
 * lock-creating requests.
 */
package com.zalvorio.ClientServer.RequestResponse.Locking;

import com.zalvorio.ClientServer.Interfaces.Lockable;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

public class GetLockRequest implements Request, Serializable
{

  private static final long serialVersionUID = 50000L;
  private RequestBatch batch;
  private Lockable lockable;

  public GetLockRequest(Lockable lb)
  {
    super();
    lockable = lb;
  }

  public String getResponderClass()
  {
    return "com.zalvorio.Server.Responders." + "Locking.GetLockResponder";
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
    return 4;
  }

  public int[] getApplicationAreas()
  {
    int[] theResult = {0};
    return theResult;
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

  public Lockable getLockable()
  {
    return lockable;
  }

  public boolean requireValidUser()
  {
    return true;
  }
}
