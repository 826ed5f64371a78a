/*
 * Sends one ViewSelection to the GetViewSelectionDataResponder. Only the constructor sets the
 * selection; the batch reference is the one mutable field and stays null until setRequestBatch
 * runs. The session, user and role checks return the same constants as
 * GetViewSelectionItemsRequest and PostJournalRequest.
 */
package com.zalvorio.ClientServer.RequestResponse.Operating;

import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewSelection;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

public class GetViewSelectionDataRequest implements Request, Serializable{
    /**
     * Uses the same fixed value as the other classes here; leaving it unchanged keeps previously
     * serialized instances readable after compatible edits.
     */
    private static final long serialVersionUID = 50000L;

    private RequestBatch batch;

    private ViewSelection viewSelection;

    public GetViewSelectionDataRequest(ViewSelection viewSelection){
        this.viewSelection = viewSelection;
    }

    @Override
    public String getResponderClass() {
        return "com.zalvorio.Server.Responders." + "Operating.GetViewSelectionDataResponder";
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

    public ViewSelection getViewSelection() {
        return viewSelection;
    }

}
