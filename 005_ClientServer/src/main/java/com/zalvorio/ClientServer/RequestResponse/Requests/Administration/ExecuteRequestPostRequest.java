/*
 * Asks the responder named by getResponderClass to run for one version and one year, both fixed at
 * construction and readable only through getters. It has the same session, user, role and
 * application-area requirements as the other administration requests here. Its batch stays null
 * until setRequestBatch is called.
 */
package com.zalvorio.ClientServer.RequestResponse.Requests.Administration;

import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

public class ExecuteRequestPostRequest implements Request, Serializable
{
    private static final long serialVersionUID = 50000L;
 private RequestBatch batch;
 /**
  * No setters exist, so version and year keep the constructor's values for the object's life. A
  * null passed in is stored as null.
  */
 private Version version;
 private Year year;

 public ExecuteRequestPostRequest(Version version, Year year)
 {
     this.version = version;
     this.year = year;
 }

 public String getResponderClass() {
        String retVal = "com.zalvorio.Server.Responders." +
                        "Requests." +
                        "Administration." +
                        "ExecuteRequestPostResponder";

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
  * Returns a fresh single-entry array on each call.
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

 public Version getVersion() {
     return this.version;
 }

 public Year getYear() {
     return this.year;
 }

public boolean requireValidUser()
{
   return true;

}

}
