/*
 * Returns the text from a rollover run to the client in one messages string set by the
 * constructor. No other instance state is carried.
 */
package com.zalvorio.ClientServer.RequestResponse.Requests.Administration;

import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

public class ExecuteRolloverResponse implements Response, Serializable
{
    private static final long serialVersionUID = 50000L;

/**
 * Stored as given and returned unchanged by getMessages, so a null passed in comes back as null.
 */
private String messages;

 public ExecuteRolloverResponse(String messages)
 {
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
 /**
  * A fixed literal equal to the simple class name.
  */
 public String getIdentifier() {
        return "ExecuteRolloverResponse";
 }

 public String toXML() {
        String retVal  = "";

        return retVal;
 }
 public boolean fromXML(String s) {
        boolean retBool = false;


        return retBool;
 }


 public String getMessages() {
        return this.messages;
 }
}
