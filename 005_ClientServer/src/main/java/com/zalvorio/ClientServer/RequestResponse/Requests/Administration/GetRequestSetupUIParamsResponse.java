/*
 * Wraps a RequestUISetupParams value for return to the client. The constructor sets it once and
 * getParams reads it.
 */
package com.zalvorio.ClientServer.RequestResponse.Requests.Administration;

import com.zalvorio.ClientServer.Data.Requests.RequestAdmin.RequestUISetupParams;
import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

public class GetRequestSetupUIParamsResponse implements Response, Serializable
{
    private static final long serialVersionUID = 50000L;

/**
 * A client that receives this over Java serialization gets a new params object, so changes made to
 * it do not reach the server-side copy.
 */
private RequestUISetupParams params;

 public GetRequestSetupUIParamsResponse(RequestUISetupParams params) {
     this.params = params;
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
        return "GetRequestSetupUIParamsResponse";
 }

 public String toXML() {
        String retVal  = "";

        return retVal;
 }
 public boolean fromXML(String s) {
        boolean retBool = false;


        return retBool;
 }

 public RequestUISetupParams getParams() {
        return this.params;
 }
}
