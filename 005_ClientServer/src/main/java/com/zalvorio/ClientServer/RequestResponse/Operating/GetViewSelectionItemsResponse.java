/*
 * Returns a ViewSelection from the server, the same type the matching request sent, inside a
 * Response whose isError is always false. Unlike GetViewSelectionDataResponse, the getter returns
 * the stored reference as is, including null.
 */
package com.zalvorio.ClientServer.RequestResponse.Operating;

import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewSelection;
import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

public class GetViewSelectionItemsResponse implements Response, Serializable {

    private static final long serialVersionUID = 50000L;

    private ViewSelection viewSelection;

    public GetViewSelectionItemsResponse(ViewSelection viewSelection){
        this.viewSelection = viewSelection;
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
        // The identifier equals the simple class name.
        return "GetViewSelectionItemsResponse";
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
