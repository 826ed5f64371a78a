/*
 * Empty confirmation of a view update. It holds no data, isError is always false, toXML and
 * toString give empty strings, and getIdentifier returns "UpdateViewResponse".
 */
package com.zalvorio.ClientServer.RequestResponse.ModelAdmin.ClassViews;

import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

/**
 *
 * @serial exclude
 */
public class UpdateViewResponse implements Response,Serializable
{
  private static final long serialVersionUID = 50000L;

  public UpdateViewResponse() { }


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
    return "UpdateViewResponse";
  }
}
