/*
 * Wraps a Journal as the server's reply. The journal is set once by the constructor and has no
 * setter. isError always reports false, so getJournal is the only way to read a result.
 */
package com.zalvorio.ClientServer.RequestResponse.Operating;

import com.zalvorio.ClientServer.Data.Operating.Journals.Journal;
import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

public class GetJournalLinesResponse implements Response, Serializable {

    private static final long serialVersionUID = 50000L;

    private Journal journal;

    public GetJournalLinesResponse(Journal journal) {
        this.journal = journal;
    }

    @Override
    public String toString() {
        return "";
    }

    @Override
    public boolean isError() {
        return false;
    }

    @Override
    public String getIdentifier() {
        // The identifier string equals this class's simple name.
        return "GetJournalLinesResponse";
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
