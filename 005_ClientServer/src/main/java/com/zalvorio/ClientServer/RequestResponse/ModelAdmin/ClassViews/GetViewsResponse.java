/*
 * Answer to a views request that carries back a ClassOutline. The constructor's reference is
 * stored and returned by getClassOutline, the response never reports an error, and it identifies
 * itself as "GetViewsResponse".
 */
package com.zalvorio.ClientServer.RequestResponse.ModelAdmin.ClassViews;

import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

/**
 *
 * @serial exclude
 */
public class GetViewsResponse implements Response,Serializable
{
  private static final long serialVersionUID = 50000L;

  private ClassOutline co;

  public GetViewsResponse(ClassOutline outline)
  {
    co = outline;
  }

  public ClassOutline getClassOutline()
  {
    return this.co;
  }




  public String toXML() {
    return "";
  }

  public boolean fromXML(String xml) {
    return false;
  }

  /**
   * Returns an empty string, so printing this response shows nothing of the outline it holds.
   */
  public String toString() {
    return "";
  }

  public boolean isError(){
    return false;
  }

  public String getIdentifier() {
    return "GetViewsResponse";
  }
}
