/*
 * Sends an AddIn and a RequestUISetupParams object to the responder named by getResponderClass.
 * The reply type in this package carries a RequestUISetupParams back. Both inputs are fixed in the
 * constructor and can only be read afterwards. The batch is assigned later through
 * setRequestBatch.
 */
package com.zalvorio.ClientServer.RequestResponse.Requests.Administration;

import com.zalvorio.ClientServer.Data.Requests.RequestAdmin.RequestUISetupParams;
import com.zalvorio.ClientServer.Data.SystemAdmin.AddIn;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

public class GetRequestSetupUIParamsRequest implements Request, Serializable
{
    private static final long serialVersionUID = 50000L;
 private RequestBatch batch;
 private AddIn addIn;
 /**
  * After a round trip by Java serialization, the params in the response are a different object
  * from this one, even when their content is equal.
  */
 private RequestUISetupParams params;

 public GetRequestSetupUIParamsRequest(AddIn addIn, RequestUISetupParams params) {
     this.addIn = addIn;
     this.params = params;
}

 public String getResponderClass() {
        String retVal = "com.zalvorio.Server.Responders." +
                        "Requests." +
                        "Administration." +
                        "GetRequestSetupUIParamsResponder";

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


 public AddIn getAddIn() {
     return this.addIn;
}
 public RequestUISetupParams getParams() {
     return this.params;
}

public boolean requireValidUser()
{
   return true;

}

}
