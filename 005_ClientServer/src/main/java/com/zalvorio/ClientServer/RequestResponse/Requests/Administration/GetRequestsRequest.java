/*
 * Sends one Element, given in the constructor and read with getElement, to the responder named by
 * getResponderClass. The reply type GetRequestsResponse hands back an Element rather than a list.
 * The access requirements match the sibling administration requests, and the batch is set after
 * construction.
 */
package com.zalvorio.ClientServer.RequestResponse.Requests.Administration;

import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

public class GetRequestsRequest implements Request, Serializable
{
    private static final long serialVersionUID = 50000L;
 private RequestBatch batch;
 /**
  * No setter exists, so the element chosen at construction is the one sent.
  */
 private Element element;

 public GetRequestsRequest(Element element) {
     this.element = element;
}

 public String getResponderClass() {
        String retVal = "com.zalvorio.Server.Responders." +
                        "Requests." +
                        "Administration." +
                        "GetRequestsResponder";

        return retVal;
 }
 public RequestBatch getRequestBatch() {
      return this.batch;
 }
 public void setRequestBatch(RequestBatch batch) {
      this.batch = batch;
 }

 public boolean requireValidSession() {
      return true;
 }
 public int getMajorRoleRequirement() {
      return 3;
 }
 public int[] getApplicationAreas() {
        int retVal[] = new int[1];

        retVal[0] = 10;

        return retVal;
 }


 public String toXML() {
        String retVal  = "";

        return retVal;
 }
 public boolean fromXML(String s) {
        boolean retBool = false;

        return retBool;
 }


 public Element getElement() {
     return this.element;
}


public boolean requireValidUser()
{
   return true;

}

}
