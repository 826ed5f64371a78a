/*
 * A serializable response that carries no data: toString and toXML give an empty string, isError
 * and fromXML give false, and getIdentifier returns a fixed name.
 */
package com.zalvorio.ClientServer.RequestResponse.Operating;

import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

public class UpdateCellTransactionsResponse implements Response, Serializable {
    
    private static final long serialVersionUID = 50000L;
    
    public UpdateCellTransactionsResponse() {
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
    
    public String getIdentifier() {
        // Compare against this exact string; it drops the final s of the class name.
        return "UpdateCellTransactionResponse";
    }
    
    public String toXML() {
        String xmlString = "";
        
        return xmlString;
    }

    public boolean fromXML(String xmlString) {
        boolean success = false;
        
        return success;
    }
}
