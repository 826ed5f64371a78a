/*
 * Sends one JournalLine to the responder named by getResponderClass for checking, under fixed
 * access rules: valid session and user required, major role 3 and application areas 4, 7 and 10.
 * The batch is stored by setRequestBatch and read back by getRequestBatch, null before that.
 */
package com.zalvorio.ClientServer.RequestResponse.Operating;

import com.zalvorio.ClientServer.Data.Operating.Journals.JournalLine;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

public class ValidateJournalLineRequest implements Request, Serializable {

    private static final long serialVersionUID = 50000L;
    
    private JournalLine journalLine;
    private RequestBatch batch;
    
    /**
     * The line is held by reference, not copied.
     */
    public ValidateJournalLineRequest (JournalLine journalLine) {
        this.journalLine = journalLine;
    }

    public String getResponderClass() {
        return "com.zalvorio.Server.Responders." +
               "Operating.ValidateJournalLineResponder";
    }

    public RequestBatch getRequestBatch() {
        return batch;
    }

    public void setRequestBatch(RequestBatch requestBatch) {
        batch =  requestBatch;
    }

    /**
     * A constant true; no state of the request changes it.
     */
    public boolean requireValidSession() {
        return true;
    }
    
    @Override    
    public boolean requireValidUser() {
        return true;
    }
    
    public int getMajorRoleRequirement() {
        return 3;
    }
    
    public int[] getApplicationAreas() {
        // Each call allocates a new array, so a caller's edits do not carry over.
        int[] applicationAreas = {4,
                                  7,
                                  10};
        return applicationAreas;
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
