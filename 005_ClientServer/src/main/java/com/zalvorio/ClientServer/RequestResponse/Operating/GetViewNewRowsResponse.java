/*
 * Carries a ViewData back to the client. The data is fixed at construction and returned unchanged
 * by getViewData, and isError is always false.
 */
package com.zalvorio.ClientServer.RequestResponse.Operating;

import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewData;
import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

public class GetViewNewRowsResponse implements Response, Serializable {

    private static final long serialVersionUID = 50000L;

    private ViewData viewData;

    public GetViewNewRowsResponse(ViewData viewData){
        this.viewData = viewData;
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
        // Returns "GetViewNewKeysResponse", which is not this class's simple name, so any code
        // that matches on identifiers must use this exact string.
        return "GetViewNewKeysResponse";
    }

    @Override
    public String toXML() {
        return "";
    }

    @Override
    public boolean fromXML(String xml) {
        return false;
    }

    public ViewData getViewData() {
        return viewData;
    }

}
