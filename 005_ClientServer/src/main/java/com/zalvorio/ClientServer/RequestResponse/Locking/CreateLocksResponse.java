/*
 * Returns a Vector of Lockable objects to the client in reply to a lock-creation request. The
 * vector is stored as passed and read back through getLockables. isError is fixed at false, and
 * toString yields an empty string.
 */
package com.zalvorio.ClientServer.RequestResponse.Locking;

import com.zalvorio.ClientServer.Interfaces.Lockable;
import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;
import java.util.Vector;

public class CreateLocksResponse implements Response, Serializable
{

  private static final long serialVersionUID = 50000L;
  private Vector<Lockable> lockables;

  public CreateLocksResponse(Vector<Lockable> lbs)
  {
    super();
    lockables = lbs;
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
    return "CreateLocksResponse";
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
}
