/*
 * Requests a rollover run on the server with no parameters: apart from the batch, the type and the
 * responder class name it returns are the whole instruction. It shares the session, user, role 3
 * and application area 10 requirements with the sibling requests.
 */
package com.zalvorio.ClientServer.RequestResponse.Requests.Administration;

import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

public class ExecuteRolloverRequest implements Request, Serializable
{
    private static final long serialVersionUID = 50000L;
 /**
  * The constructor leaves this null; setRequestBatch assigns it after construction.
  */
 private RequestBatch batch;

 /**
  * Takes no arguments because the request holds no data besides the batch, which is set later.
  */
 public ExecuteRolloverRequest()
 {
 }

 public String getResponderClass() {
        String retVal = "com.zalvorio.Server.Responders." +
                        "Requests." +
                        "Administration." +
                        "ExecuteRolloverResponder";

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

public boolean requireValidUser()
{
   return true;

}

}
