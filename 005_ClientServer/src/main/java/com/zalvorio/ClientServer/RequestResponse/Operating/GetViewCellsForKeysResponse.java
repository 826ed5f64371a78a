/*
 * Returns a CellData from the server inside a Response whose isError is always false. The cell
 * data is set once in the constructor and only read afterwards, and the identifier string equals
 * the simple class name.
 */
package com.zalvorio.ClientServer.RequestResponse.Operating;

import com.zalvorio.ClientServer.Data.Operating.Views.CellData;
import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

public class GetViewCellsForKeysResponse implements Response, Serializable {

    private static final long serialVersionUID = 50000L;

    private CellData cellData;

    public GetViewCellsForKeysResponse(CellData cellData){
        this.cellData = cellData;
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
        return "GetViewCellsForKeysResponse";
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

}
