/*
 * Reports a result in four values fixed at construction: a posted flag, a message string, a
 * Journal held as reversingJournal, and a reload flag. isError is always false, so callers read
 * the posted flag and the messages to learn the outcome.
 */
package com.zalvorio.ClientServer.RequestResponse.Operating;

import com.zalvorio.ClientServer.Data.Operating.Journals.Journal;
import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

public class PostJournalResponse implements Response, Serializable {

    private static final long serialVersionUID = 50000L;

    private boolean posted;
    private String messages;
    private Journal reversingJournal;
    /**
     * Passed through unchanged; nothing here ties it to posted or to the other fields.
     */
    private boolean reload;

    public PostJournalResponse(boolean posted, String messages, Journal reversingJournal, boolean reload) {
        this.posted = posted;
        this.messages = messages;
        this.reversingJournal = reversingJournal;
        this.reload = reload;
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
        return "PostJournalResponse";
    }

    @Override
    public String toXML() {
        return "";
    }

    @Override
    public boolean fromXML(String xml) {
        return false;
    }

    public boolean isPosted() {
        return posted;
    }

    public String getMessages() {
        return messages;
    }

    public Journal getReversingJournal() {
        return reversingJournal;
    }

    public boolean isReload() {
        return reload;
    }

}
