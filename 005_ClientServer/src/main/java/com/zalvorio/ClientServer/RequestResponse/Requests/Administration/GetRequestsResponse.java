/*
 * Returns one Element to the client; the constructor sets it and getElement reads it. This is the
 * response's single instance field, so whatever the responder returns travels inside that Element.
 */
package com.zalvorio.ClientServer.RequestResponse.Requests.Administration;

import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

public class GetRequestsResponse implements Response, Serializable
{
    private static final long serialVersionUID = 50000L;

private Element element;

 public GetRequestsResponse(Element element) {
     this.element = element;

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
        return "GetRequestsResponse";
 }

 public String toXML() {
        String retVal  = "";

        return retVal;
 }
 public boolean fromXML(String s) {
        boolean retBool = false;


        return retBool;
 }

 public Element getElement() {
        return this.element;
 }
}
