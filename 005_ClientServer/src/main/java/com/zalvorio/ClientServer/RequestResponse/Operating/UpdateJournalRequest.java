/*
 * Wraps one Journal for the responder named by getResponderClass, with the same fixed access rules
 * as the other operating requests here: valid session and user required, major role 3, application
 * areas 4, 7 and 10. setRequestBatch fills the batch, which otherwise stays null.
 */
package com.zalvorio.ClientServer.RequestResponse.Operating;

import com.zalvorio.ClientServer.Data.Operating.Journals.Journal;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

public class UpdateJournalRequest implements Request, Serializable {

    /**
     * Both ends must use this value for deserialization to succeed.
     */
    private static final long serialVersionUID = 50000L;
    
    private Journal journal;
    private RequestBatch batch;
    
    /**
     * Keeps the journal reference as given; a null journal is accepted and returned later by
     * getJournal.
     */
    public UpdateJournalRequest (Journal journal) {
        this.journal = journal;
    }

    public String getResponderClass() {
        return "com.zalvorio.Server.Responders." +
               "Operating.UpdateJournalResponder";
    }

    @Override    
    public RequestBatch getRequestBatch() {
        return batch;
    }

    @Override    
    public void setRequestBatch(RequestBatch requestBatch) {
        batch =  requestBatch;
    }

    @Override    
    public boolean requireValidSession() {
        return true;
    }
    
    @Override    
    public boolean requireValidUser() {
        return true;
    }
    
    @Override    
    public int getMajorRoleRequirement() {
        return 3;
    }
    
    @Override    
    public int[] getApplicationAreas() {
        // A new array per call, so callers may modify it freely.
        int[] applicationAreas = {4,
                                  7,
                                  10};
        return applicationAreas;
    }
    
    public Journal getJournal() {
        return journal;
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
