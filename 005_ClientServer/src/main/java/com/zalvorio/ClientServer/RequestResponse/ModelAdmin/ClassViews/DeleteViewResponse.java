/*
 * Empty response confirming a view deletion. It has no payload, isError is fixed at false, the
 * identifier equals the class name, and the XML and string forms are empty.
 */
package com.zalvorio.ClientServer.RequestResponse.ModelAdmin.ClassViews;

import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

/**
 *
 * @serial exclude
 */
public class DeleteViewResponse implements Response, Serializable
{
  private static final long serialVersionUID = 50000L;

  public DeleteViewResponse()
  {
  }

  public String toXML() {
    return "";
  }

  public boolean fromXML(String xml) {
    return false;
  }

  public String toString() {
    return "";
  }

  public boolean isError(){
    return false;
  }

  public String getIdentifier() {
    return "DeleteViewResponse";
  }
}
