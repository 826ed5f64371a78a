/*
 * Returns the server's lock list to the client as a raw Vector, so callers must cast each element
 * themselves. isError is fixed at false, and toString yields an empty string.
 */
package com.zalvorio.ClientServer.RequestResponse.Locking;

import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;
import java.util.Vector;

public class GetLocksResponse implements Response, Serializable
{

  private static final long serialVersionUID = 50000L;
  private Vector locks;

  public GetLocksResponse(Vector lockList)
  {
    super();
    locks = lockList;
  }

  public Vector getLocks()
  {
    return locks;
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
    return "GetLocksResponse";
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
}
