/*
 * Asks the server to create locks for a Vector of Lockable objects, routed to the responder class
 * named in getResponderClass. The vector is stored by reference, so changes made to it after
 * construction are visible through getLockables.
 */
package com.zalvorio.ClientServer.RequestResponse.Locking;

import com.zalvorio.ClientServer.Interfaces.Lockable;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;
import java.util.Vector;

public class CreateLocksRequest implements Request, Serializable
{

  private static final long serialVersionUID = 50000L;
  private RequestBatch batch;
  private Vector<Lockable> lockables;

  public CreateLocksRequest(Vector<Lockable> lbs)
  {
    super();
    lockables = lbs;
  }

  public String getResponderClass()
  {
    return "com.zalvorio.Server.Responders." + "Locking.CreateLocksResponder";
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
    // The role requirement is fixed at 3 and the application area at 0, the same values as in
    // CreateAndReleaseLocksRequest.
    return 3;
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

  public Vector<Lockable> getLockables()
  {
    return lockables;
  }

  public boolean requireValidUser()
  {
    return true;
  }
}
