/*
 * Returns one message string from a renumber run to the client. The constructor sets it and
 * getMessage reads it.
 */
package com.zalvorio.ClientServer.RequestResponse.Requests.Administration;

import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

public class RenumberResponse implements Response, Serializable
{
    private static final long serialVersionUID = 50000L;

    /**
     * A singular message here, unlike the messages fields of the rollover and post responses.
     * getMessage returns it unchanged, null included.
     */
    private String message;

 public RenumberResponse(String message) {
     this.message = message;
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
        return "RenumberResponse";
 }

 public String toXML() {
        String retVal  = "";

        return retVal;
 }
 public boolean fromXML(String s) {
        boolean retBool = false;

        return retBool;
 }


 public String getMessage() {
     return this.message;
}

}
