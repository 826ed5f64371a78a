/*
 * Returns one Lockable object to the client in reply to a single-lock query. The object is stored
 * as passed and read back through getLockable. isError is fixed at false, and toString yields an
 * empty string.
 */
package com.zalvorio.ClientServer.RequestResponse.Locking;

import com.zalvorio.ClientServer.Interfaces.Lockable;
import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

public class GetLockResponse implements Response, Serializable
{

  private static final long serialVersionUID = 50000L;
  private Lockable lockable;

  public GetLockResponse(Lockable lb)
  {
    super();
    lockable = lb;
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
    return "GetLockResponse";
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
}
