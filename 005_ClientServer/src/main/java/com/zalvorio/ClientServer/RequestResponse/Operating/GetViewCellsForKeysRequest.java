/*
 * Sends a CellData to the GetViewCellsForKeysResponder together with a genMissingSegments flag.
 * The one-argument constructor delegates to the two-argument one with false, so both paths set the
 * same fields. Neither field has a setter, which leaves the batch reference as the only state that
 * can change after construction.
 */
package com.zalvorio.ClientServer.RequestResponse.Operating;

import com.zalvorio.ClientServer.Data.Operating.Views.CellData;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

public class GetViewCellsForKeysRequest implements Request, Serializable {

    private static final long serialVersionUID = 50000L;

    private RequestBatch batch;

    private CellData cellData;

    /**
     * Both constructors assign this field, so its value always comes from them: false when the
     * one-argument form is used.
     */
    private boolean genMissingSegments = false;

    public GetViewCellsForKeysRequest(CellData cellData) {
        this(cellData, false);
    }

    public GetViewCellsForKeysRequest(CellData cellData, boolean genMissingSegments) {
        this.cellData = cellData;
        this.genMissingSegments = genMissingSegments;
    }

    @Override
    public String getResponderClass() {
        return "com.zalvorio.Server.Responders." + "Operating.GetViewCellsForKeysResponder";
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
        // Returns a fresh array on each call, holding the same three values as the other request
        // classes here.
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

    public boolean isGenMissingSegments() {
        return genMissingSegments;
    }

}
