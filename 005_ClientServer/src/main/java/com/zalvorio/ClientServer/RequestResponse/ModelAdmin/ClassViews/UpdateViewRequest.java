/*
 * Carries a View to update and the RequestBatch it travels in, requiring a valid session and user,
 * role requirement 2 and the single application area 3. The View is set only by the constructor
 * and returned unchanged by getView.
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
public class UpdateViewRequest implements Request,Serializable
{

  private static final long serialVersionUID = 50000L;

  private RequestBatch batch;

  private View view;

  public UpdateViewRequest(View theView) {
    view = theView;
  }


  public View getView() {
    return this.view;
  }


  public String getResponderClass() {
    return "com.zalvorio.Server.Responders." + "ModelAdmin.ClassViews.UpdateViewResponder";
  }

  public RequestBatch getRequestBatch() {
    return batch;
  }

  /**
   * this.batch is needed because the parameter has the same name as the field.
   */
  public void setRequestBatch(RequestBatch batch) {
    this.batch = batch;
  }

  public boolean requireValidSession() {
    return true;
  }

  public int getMajorRoleRequirement() {
    return 2;
  }

  /**
   * Writes area 3 straight into the array rather than going through a getApplicationArea helper as
   * DeleteViewRequest does, though both yield {3}.
   */
  public int[] getApplicationAreas() {
    int[] appAreas = new int[1];
    appAreas[0] = 3;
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
