/*
 * Bundles two lists of Lockable objects, one to release and one to create, so the server can
 * handle both in a single request. The constructor keeps the lists by reference without checking
 * them. The responder named in getResponderClass reads them back through getLocksToRelease and
 * getLocksToCreate.
 */
package com.zalvorio.ClientServer.RequestResponse.Locking;

import com.zalvorio.ClientServer.Interfaces.Lockable;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;
import java.util.List;

public class CreateAndReleaseLocksRequest implements Request, Serializable
{

  private static final long serialVersionUID = 50000L;
  private RequestBatch batch;
  private List<Lockable> locksToRelease;
  private List<Lockable> locksToCreate;

  public CreateAndReleaseLocksRequest(List<Lockable> lbsToRelease, List<Lockable> lbsToCreate)
  {
    super();
    locksToRelease = lbsToRelease;
    locksToCreate = lbsToCreate;
  }

  public String getResponderClass()
  {
    return "com.zalvorio.Server.Responders." + "Locking.CreateAndReleaseLocksResponder";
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
    // The role requirement is fixed at 3. getApplicationAreas returns area 0 directly, rather than
    // through a getApplicationArea method as the scheduler requests do.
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

  public List<Lockable> getLocksToRelease()
  {
    return locksToRelease;
  }

  public List<Lockable> getLocksToCreate()
  {
    return locksToCreate;
  }

  public boolean requireValidUser()
  {
    return true;
  }
}
