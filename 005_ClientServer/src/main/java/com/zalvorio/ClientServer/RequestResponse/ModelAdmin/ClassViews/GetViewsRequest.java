/*
 * Asks for views, carrying a ClassOutline that is passed to the constructor and returned by
 * getClassOutline. It requires a valid session and user and a role requirement of 3, and unlike
 * the other requests here it lists several application areas. The batch is attached after
 * construction through setRequestBatch.
 */
package com.zalvorio.ClientServer.RequestResponse.ModelAdmin.ClassViews;

import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

/**
 *
 * @serial exclude
 */
public class GetViewsRequest implements Request,Serializable
{
  private static final long serialVersionUID = 50000L;

  private ClassOutline co;

  private RequestBatch batch;

  public GetViewsRequest(ClassOutline outline)
  {
    co = outline;
  }

  public ClassOutline getClassOutline()
  {
    return this.co;
  }

  public String getResponderClass() {
    return "com.zalvorio.Server.Responders." + "ModelAdmin.ClassViews.GetViewsResponder";
  }

  public RequestBatch getRequestBatch() {
    return batch;
  }

  /**
   * The parameter shares the field's name, so this.batch is needed for the assignment to reach the
   * field.
   */
  public void setRequestBatch(RequestBatch batch) {
    this.batch = batch;
  }

  public boolean requireValidSession() {
    return true;
  }

  public int getMajorRoleRequirement() {
    return 3;
  }

  /**
   * Returns four fixed areas, {3, 4, 7, 10}, with no getApplicationArea helper, so adding an area
   * means growing the array size and adding an index line.
   */
  public int[] getApplicationAreas() {
    int[] appAreas = new int[4];
    appAreas[0] = 3;
    appAreas[1] = 4;
    appAreas[2] = 7;
    appAreas[3] = 10;

    return appAreas;
  }

  public String toXML() {
    return "";
  }

  public boolean fromXML(String xml) {
    return false;
  }


  public boolean requireValidUser() {
    return true;
  }
}
