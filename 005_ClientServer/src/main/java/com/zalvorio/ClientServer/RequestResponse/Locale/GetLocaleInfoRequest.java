/*
 * Asks the server for locale information and carries no data beyond the batch set through
 * setRequestBatch. Unlike the scheduler requests, it does not need a valid session, although
 * requireValidUser still returns true.
 */
package com.zalvorio.ClientServer.RequestResponse.Locale;

import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

public class GetLocaleInfoRequest implements Request, Serializable
{

  private static final long serialVersionUID = 50000L;
  private RequestBatch batch;

  public GetLocaleInfoRequest()
  {
    super();
  }

  public RequestBatch getRequestBatch()
  {
    return batch;
  }

  public void setRequestBatch(RequestBatch _payload)
  {
    batch = _payload;
  }

  public String getResponderClass()
  {
    return "com.zalvorio.Server.Responders." + "Locale.GetLocaleInfoResponder";
  }

  public boolean requireValidSession()
  {
    return false;
  }

  public int getMajorRoleRequirement()
  {
    // The role requirement is fixed at 4 and the application area below is 0. getApplicationAreas
    // wraps that single area in a one-element array.
    return 4;
  }

  public int[] getApplicationAreas()
  {
    int[] theResult = {getApplicationArea()};
    return theResult;
  }

  public int getApplicationArea()
  {
    return 0;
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
