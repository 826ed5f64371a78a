/*
 * Returns a CapitalProject to the client. The constructor stores the project and getRequest reads
 * it back, the same getter name the request side uses.
 */
package com.zalvorio.ClientServer.RequestResponse.Requests.Administration;

import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

public class GetRequestInfoResponse implements Response, Serializable
{
    private static final long serialVersionUID = 50000L;

    /**
     * Java serialization writes the project along with the response, so CapitalProject must be
     * serializable for the reply to be sent that way.
     */
    private CapitalProject request;

 public GetRequestInfoResponse(CapitalProject request){
     this.request = request;
 }
 public String toString() {
        String retVal = "";

        return retVal;
 }
 public boolean isError() {
        boolean retVal = false;

        return retVal;
 }
 public String getIdentifier() {
        return "GetRequestInfoResponse";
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
}
