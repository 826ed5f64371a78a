/*
 * Carries a JournalLine back in answer to a line validation, read through getJournalLine; the
 * other members return constants, with isError always false.
 */
package com.zalvorio.ClientServer.RequestResponse.Operating;

import com.zalvorio.ClientServer.Data.Operating.Journals.JournalLine;
import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

public class ValidateJournalLineResponse implements Response, Serializable {

    private static final long serialVersionUID = 50000L;
        
    /**
     * Set only by the constructor and never replaced, so the line returned is the one the response
     * was built with, or null if null was passed.
     */
    private JournalLine journalLine;
    
    public ValidateJournalLineResponse(JournalLine journalLine) {
        this.journalLine = journalLine;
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
        return "ValidateJournalLineResponse";
    }
    
    public JournalLine getJournalLine() {
        return journalLine;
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
