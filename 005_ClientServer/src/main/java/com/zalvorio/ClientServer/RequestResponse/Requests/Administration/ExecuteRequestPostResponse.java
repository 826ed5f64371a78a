/*
 * Returns the outcome of a post run to the client as a success flag and a message string. Both are
 * set once in the constructor and can only be read afterwards.
 */
package com.zalvorio.ClientServer.RequestResponse.Requests.Administration;

import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

public class ExecuteRequestPostResponse implements Response, Serializable
{
    private static final long serialVersionUID = 50000L;

/**
 * Holds whatever value the builder of the response passed in. isError does not read it, so callers
 * read the outcome through isSuccess.
 */
private boolean success;
    /**
     * Returned unchanged by getMessages, null included.
     */
    private String messages;

 public ExecuteRequestPostResponse(boolean success, String messages) {
     this.success = success;
     this.messages = messages;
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
        return "ExecuteRequestPostResponse";
 }

 public String toXML() {
        String retVal  = "";

        return retVal;
 }
 public boolean fromXML(String s) {
        boolean retBool = false;


        return retBool;
 }

 public boolean isSuccess() {
        return this.success;
 }
 public String getMessages() {
        return this.messages;
 }
}
