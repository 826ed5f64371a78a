/*
 * Carries the View to delete and the RequestBatch it is sent in, declaring a valid session and
 * user, role requirement 2 and application area 3. The View is fixed at construction. The batch
 * field stays null until setRequestBatch runs, so getRequestBatch returns null on a freshly built
 * request.
 */
package com.zalvorio.ClientServer.RequestResponse.ModelAdmin.ClassViews;

import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

/**
 *
 * @serial exclude
 */
//
//TODO: Make sure that the setRequestBatch() is called before being sent to the server!
public class DeleteViewRequest implements Request, Serializable
{
  private static final long serialVersionUID = 50000L;

  private RequestBatch batch;

  private View view;

  public DeleteViewRequest(View theView)
  {
    view = theView;
  }

  public String getResponderClass() {
    return "com.zalvorio.Server.Responders." + "ModelAdmin.ClassViews.DeleteViewResponder";
  }

  public RequestBatch getRequestBatch() {
    return batch;
  }

  /**
   * The parameter shadows the field, so this.batch is needed to assign it.
   */
  public void setRequestBatch(RequestBatch batch) {
    this.batch = batch;
  }

  public boolean requireValidSession() {
    return true;
  }

  /**
   * Level 2 is shared with UpdateViewRequest, while GetViewsRequest uses 3.
   */
  public int getMajorRoleRequirement() {
    return 2;
  }

  /**
   * Delegates to getApplicationArea, giving {3}.
   */
  public int[] getApplicationAreas() {
    int[] appAreas = new int[1];
    appAreas[0] = getApplicationArea();
    return appAreas;
  }

  public int getApplicationArea()
  {
    return 3;
  }

  public String toXML() {
    return "";
  }

  public boolean fromXML(String xml) {
    return false;
  }

  public View getView()
  {
    return view;
  }


  public boolean requireValidUser() {
    return true;
  }
}
