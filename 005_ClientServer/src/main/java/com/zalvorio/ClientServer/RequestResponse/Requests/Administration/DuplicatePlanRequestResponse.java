/*
 * Reply to a duplication request that holds no instance fields. Besides its type, the constant
 * string from getIdentifier is all that identifies it.
 */
package com.zalvorio.ClientServer.RequestResponse.Requests.Administration;

import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

public class DuplicatePlanRequestResponse implements Response, Serializable
{
    private static final long serialVersionUID = 50000L;
 public DuplicatePlanRequestResponse() {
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
        // A fixed literal equal to the simple class name, so renaming the class does not change
        // it.
        return "DuplicatePlanRequestResponse";
 }

 public String toXML() {
        String retVal  = "";

        return retVal;
 }
 public boolean fromXML(String s) {
        boolean retBool = false;


        return retBool;
 }
}
