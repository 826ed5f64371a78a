/*
 * Sends a list of CellData to the TransferDataResponder together with a toDataBase flag that is
 * fixed at construction. Unlike the flag, the list can be replaced through setCellDataList. Both
 * the constructor and the setter keep the caller's reference rather than a copy. The batch
 * reference is null until setRequestBatch runs.
 */
package com.zalvorio.ClientServer.RequestResponse.Operating;

import com.zalvorio.ClientServer.Data.Operating.Views.CellData;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;
import java.util.List;

public class TransferDataRequest implements Request, Serializable {

    private static final long serialVersionUID = 50000L;

    private RequestBatch batch;

    /**
     * The list's runtime class and its CellData elements must be serializable for the request to
     * be written. The constructor and the setter both accept null.
     */
    private List<CellData> cellDataList;
    private boolean toDataBase;

    public TransferDataRequest(List<CellData> cellDataList, boolean toDataBase) {
        this.cellDataList = cellDataList;
        this.toDataBase = toDataBase;
    }

    @Override
    public String getResponderClass() {
        return "com.zalvorio.Server.Responders." + "Operating.TransferDataResponder";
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

    public List<CellData> getCellDataList() {
        return cellDataList;
    }

    public void setCellDataList(List<CellData> cellDataList) {
        this.cellDataList = cellDataList;
    }

    public boolean isToDataBase() {
        return toDataBase;
    }
}
