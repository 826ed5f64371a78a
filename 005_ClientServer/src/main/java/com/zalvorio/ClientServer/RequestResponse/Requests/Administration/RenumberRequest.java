/*
 * Sends one ElementItem and a target string to the renumber responder. Both are fixed at
 * construction and exposed only through getters. The target is plain text and this class does not
 * check its format.
 */
package com.zalvorio.ClientServer.RequestResponse.Requests.Administration;

import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

public class RenumberRequest implements Request, Serializable
{
    private static final long serialVersionUID = 50000L;
 private RequestBatch batch;
 private ElementItem source;
 /**
  * Stored exactly as passed, including null or an empty string.
  */
 private String targetString;

 public RenumberRequest(ElementItem source, String targetString) {
     this.source = source;
     this.targetString = targetString;

}

 public String getResponderClass() {
        String retVal = "com.zalvorio.Server.Responders." +
                        "Requests." +
                        "Administration." +
                        "RenumberResponder";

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


 public ElementItem getSource() {
     return this.source;
 }
 public String getTargetString() {
     return this.targetString;
 }
public boolean requireValidUser()
{
   return true;

}

}
