/*
 * Returns a ViewData to the client inside a Response. Unlike the other responses here, its getter
 * never returns null: when no ViewData was supplied, it creates an empty one on first access.
 */
package com.zalvorio.ClientServer.RequestResponse.Operating;

import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewData;
import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

public class GetViewSelectionDataResponse implements Response, Serializable {
    private static final long serialVersionUID = 50000L;

    private ViewData data;

    public GetViewSelectionDataResponse(ViewData data) {
        this.data = data;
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
        return "GetViewSelectionDataResponse";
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
        // The lazy creation writes to the field, so a response built with null hands the same new
        // ViewData to every later caller.
        if(data == null) data = new ViewData();
        return data;
    }
}
