/*
 * Carries one ElementItem back to the client; the constructor sets it and getItem reads it. There
 * is no setter, so the item reference cannot be replaced after construction.
 */
package com.zalvorio.ClientServer.RequestResponse.Requests.Administration;

import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

public class GetRequestElementItemResponse implements Response, Serializable
{
    private static final long serialVersionUID = 50000L;

    /**
     * Null if the constructor was given null. getItem returns the stored reference as is.
     */
    private ElementItem item;

 public GetRequestElementItemResponse(ElementItem item) {
     this.item = item;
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
        return "GetRequestElementItemResponse";
 }

 public String toXML() {
        String retVal  = "";

        return retVal;
 }
 public boolean fromXML(String s) {
        boolean retBool = false;

        return retBool;
 }


 public ElementItem getItem() {
     return this.item;
 }
}
