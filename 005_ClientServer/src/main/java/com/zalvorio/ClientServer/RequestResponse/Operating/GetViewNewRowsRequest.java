/*
 * Groups a CellData, a View and a list of existing CellKeys into one request for the
 * GetViewNewRowsResponder. The constructor fixes all three, and they are exposed only through
 * getters. The list is kept as the caller's own reference, not a copy, so changes the caller makes
 * to it before the request is written show up in the request.
 */
package com.zalvorio.ClientServer.RequestResponse.Operating;

import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.Operating.Views.CellData;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;
import java.util.List;

public class GetViewNewRowsRequest implements Request, Serializable {

    private static final long serialVersionUID = 50000L;

    private RequestBatch batch;

    private CellData cellData;
    private View view;
    /**
     * Stored by reference. For Java serialization to write the request, the list's runtime class
     * and every CellKey in it must be serializable.
     */
    private List<CellKey> existingKeys;

    public GetViewNewRowsRequest(CellData cellData, View view, List<CellKey> existingKeys) {
        this.cellData = cellData;
        this.view = view;
        this.existingKeys = existingKeys;
    }

    @Override
    public String getResponderClass() {
        return "com.zalvorio.Server.Responders." + "Operating.GetViewNewRowsResponder";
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

    public CellData getCellData() {
        return cellData;
    }

    public View getView() {
        return view;
    }

    public List<CellKey> getExistingKeys() {
        return existingKeys;
    }

}
