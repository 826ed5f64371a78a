/*
 * Sends an AddIn and a RequestGenParams object to the responder named by getResponderClass. The
 * matching reply type in this package, GetRequestElementItemResponse, holds one ElementItem. Both
 * inputs are set once in the constructor and exposed only through getters. The batch is attached
 * afterwards with setRequestBatch.
 */
package com.zalvorio.ClientServer.RequestResponse.Requests.Administration;

import com.zalvorio.ClientServer.Data.Requests.RequestAdmin.RequestGenParams;
import com.zalvorio.ClientServer.Data.SystemAdmin.AddIn;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

public class GetRequestElementItemRequest implements Request, Serializable
{
    private static final long serialVersionUID = 50000L;
 private RequestBatch batch;
 /**
  * Java serialization writes both fields with the request, so AddIn and RequestGenParams must
  * themselves be serializable or sending by that route fails with NotSerializableException.
  */
 private AddIn addIn;
 private RequestGenParams params;

 public GetRequestElementItemRequest(AddIn addIn, RequestGenParams params) {
     this.addIn = addIn;
     this.params = params;
}

 public String getResponderClass() {
        String retVal = "com.zalvorio.Server.Responders." +
                        "Requests." +
                        "Administration." +
                        "GetRequestElementItemResponder";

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
 /**
  * Built anew on each call with the single value 10.
  */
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

 public AddIn getAddIn() {
     return this.addIn;
}
public RequestGenParams getParams() {
     return this.params;
}


public boolean requireValidUser()
{
   return true;

}

}
