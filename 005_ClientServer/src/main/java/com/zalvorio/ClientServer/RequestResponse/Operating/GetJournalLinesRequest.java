/*
 * Holds one Journal and routes it to the GetJournalLinesResponder, whose name getResponderClass
 * returns. The batch reference stays null until setRequestBatch is called. The session, user, role
 * and area checks return the same fixed values for every instance.
 */
package com.zalvorio.ClientServer.RequestResponse.Operating;

import com.zalvorio.ClientServer.Data.Operating.Journals.Journal;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

public class GetJournalLinesRequest implements Request, Serializable {

    /**
     * Fixed serial version, so serialized instances stay readable after recompiling. Java
     * serialization also needs the Journal held here to be serializable at runtime, or writing
     * this object fails.
     */
    private static final long serialVersionUID = 50000L;

    private RequestBatch batch;

    private Journal journal;

    public GetJournalLinesRequest(Journal journal) {
        this.journal = journal;
    }

    @Override
    public String getResponderClass() {
        return "com.zalvorio.Server.Responders." + "Operating.GetJournalLinesResponder";
    }

    @Override
    public RequestBatch getRequestBatch() {
        return batch;
    }

    @Override
    public void setRequestBatch(RequestBatch batch) {
        this.batch = batch;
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
        return new int[]{4, 7, 10};
    }

    @Override
    public String toXML() {
        return "";
    }

    @Override
    public boolean fromXML(String xml) {
        return false;
    }

    public Journal getJournal() {
        return journal;
    }
}
