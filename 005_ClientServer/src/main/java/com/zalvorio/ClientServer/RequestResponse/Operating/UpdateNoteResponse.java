/*
 * A serializable reply to a note update that carries no payload; every accessor returns a
 * constant: empty text, false, or the fixed identifier.
 */
package com.zalvorio.ClientServer.RequestResponse.Operating;

import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

public class UpdateNoteResponse implements Response, Serializable {
    
    private static final long serialVersionUID = 50000L;
    
    public UpdateNoteResponse() {
    }
    

    @Override    
    public String toString() {
        String returnString = "";
        
        return returnString;    
    }
    
    /**
     * Returns false in every case; no field can change it.
     */
    public boolean isError() {
        boolean returnValue = false;
        
        return returnValue;
    }
    
    /**
     * Matches the class name exactly.
     */
    public String getIdentifier() {
        return "UpdateNoteResponse";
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
