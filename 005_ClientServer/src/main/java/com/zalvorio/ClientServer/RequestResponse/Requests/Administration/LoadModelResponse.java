/*
 * Returns a RequestModelDataSet to the client. The constructor stores it and getModelDataSet reads
 * it. The data set is the only instance state the response holds.
 */
package com.zalvorio.ClientServer.RequestResponse.Requests.Administration;

import com.zalvorio.ClientServer.Data.Requests.RequestModelDataSet;
import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

public class LoadModelResponse implements Response, Serializable
{
    private static final long serialVersionUID = 50000L;

/**
 * Java serialization writes the whole object graph of the data set with the response. It must
 * therefore be serializable, and a large data set makes the message large.
 */
private RequestModelDataSet modelDataSet;

 public LoadModelResponse(RequestModelDataSet modelDataSet) {
     this.modelDataSet = modelDataSet;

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
        return "LoadModelResponse";
 }

 public String toXML() {
        String retVal  = "";

        return retVal;
 }
 public boolean fromXML(String s) {
        boolean retBool = false;


        return retBool;
 }

 public RequestModelDataSet getModelDataSet() {
        return this.modelDataSet;
 }
}
