/*
 * Returns a list of Lockable objects to the client after a combined create-and-release request.
 * isError is fixed at false, and toString yields an empty string.
 */
package com.zalvorio.ClientServer.RequestResponse.Locking;

import com.zalvorio.ClientServer.Interfaces.Lockable;
import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;
import java.util.List;

public class CreateAndReleaseLocksResponse implements Response, Serializable
{

  private static final long serialVersionUID = 50000L;
  private List<Lockable> locksToCreate;

  /**
   * The list passed in is stored as is and exposed through getLocksToCreate.
   */
  public CreateAndReleaseLocksResponse(List<Lockable> lbsNot)
  {
    super();
    locksToCreate = lbsNot;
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
    return "CreateAndReleaseLocksResponse";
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

  public List<Lockable> getLocksToCreate()
  {
    return locksToCreate;
  }
}
