/*
 * Sends one CapitalProject, passed to the constructor and returned by getRequest, to the responder
 * named by getResponderClass. The field is named request but holds a CapitalProject, not a Request
 * object. The matching reply, GetRequestInfoResponse, carries a CapitalProject back through a
 * getter of the same name.
 */
package com.zalvorio.ClientServer.RequestResponse.Requests.Administration;

import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

public class GetRequestInfoRequest implements Request, Serializable
{
    private static final long serialVersionUID = 50000L;
 private RequestBatch batch;
 /**
  * Unlike the batch, this is fixed at construction because no setter exists.
  */
 private CapitalProject request;

 public GetRequestInfoRequest(CapitalProject request) {
     this.request = request;
}

 public String getResponderClass() {
        String retVal = "com.zalvorio.Server.Responders." +
                        "Requests." +
                        "Administration." +
                        "GetRequestInfoResponder";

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


 public CapitalProject getRequest() {
     return this.request;
}

public boolean requireValidUser()
{
   return true;

}

}
