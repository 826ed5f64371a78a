/*
 * Wraps a JournalsSet as the server's reply. The set is stored once by the constructor and read
 * through getJournalsSet; isError is fixed at false, and the identifier equals the class's simple
 * name.
 */
package com.zalvorio.ClientServer.RequestResponse.Operating;

import com.zalvorio.ClientServer.Data.Operating.Journals.JournalsSet;
import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

public class GetJournalsResponse implements Response, Serializable {

    private static final long serialVersionUID = 50000L;

    /**
     * Holds null if the constructor was given null; no check is made.
     */
    private JournalsSet journalsSet;

    public GetJournalsResponse(JournalsSet journalsSet) {
        this.journalsSet = journalsSet;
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
        return "GetJournalsResponse";
    }

    @Override
    public String toXML() {
        return "";
    }

    @Override
    public boolean fromXML(String xml) {
        return false;
    }

    public JournalsSet getJournalsSet() {
        return journalsSet;
    }
}
