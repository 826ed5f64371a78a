/*
 * Returns a success flag, a ProcessRecord and a list of CellData from the server, all fixed at
 * construction and exposed through getters only. isError is always false, so callers read
 * isSuccess for the outcome.
 */
package com.zalvorio.ClientServer.RequestResponse.Operating;

import com.zalvorio.ClientServer.Data.Operating.Views.CellData;
import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;
import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;
import java.util.List;

public class TransferDataResponse implements Response, Serializable {

    private static final long serialVersionUID = 50000L;

    private boolean success;
    /**
     * May be null; the constructor does no check.
     */
    private ProcessRecord processRecord;
    /**
     * Stored as given, not copied, so a caller that changes the list returned by getCellDataList
     * changes this response's state as well.
     */
    private List<CellData> cellDataList;

    public TransferDataResponse(boolean success, ProcessRecord processRecord, List<CellData> cellDataList) {
        this.success = success;
        this.processRecord = processRecord;
        this.cellDataList = cellDataList;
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
        return "TransferDataResponse";
    }

    @Override
    public String toXML() {
        return "";
    }

    @Override
    public boolean fromXML(String xml) {
        return false;
    }

    public boolean isSuccess() {
        return success;
    }

    public ProcessRecord getProcessRecord() {
        return processRecord;
    }

    public List<CellData> getCellDataList() {
        return cellDataList;
    }
}
