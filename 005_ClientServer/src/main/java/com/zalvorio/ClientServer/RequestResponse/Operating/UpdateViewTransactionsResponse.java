/*
 * A serializable response with no fields, answering a view-transactions update: toString and toXML
 * give an empty string, isError and fromXML give false.
 */
package com.zalvorio.ClientServer.RequestResponse.Operating;

import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

public class UpdateViewTransactionsResponse implements Response, Serializable {
    
    private static final long serialVersionUID = 50000L;
    
    public UpdateViewTransactionsResponse() {
    }

    @Override    
    public String toString() {
        String returnString = "";
        
        return returnString;    
    }
    
    public boolean isError() {
        boolean returnValue = false;
        
        return returnValue;
    }
    
    /**
     * Matches the class name; callers comparing identifiers need this exact text.
     */
    public String getIdentifier() {
        return "UpdateViewTransactionsResponse";
    }
    
    public String toXML() {
        String xmlString = "";
        
        return xmlString;
    }

    /**
     * Returns false for any input and changes no state.
     */
    public boolean fromXML(String xmlString) {
        boolean success = false;
        
        return success;
    }
}
