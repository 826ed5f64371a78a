/*
 * Serializable reply holding a list of SimpleSpreadsheetModel objects; it always reports no error
 * and identifies itself by its simple class name.
 */
package com.zalvorio.ClientServer.RequestResponse.SalaryPlan.Plan;

import com.zalvorio.ClientServer.Data.General.SimpleReport.SimpleSpreadsheetModel;
import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;
import java.util.List;

public class GetReportResponse implements Response,Serializable{

    // Fields
    private static final long serialVersionUID=50000L;
    /**
     * The list reference is kept as passed in, so null or an empty list is returned unchanged by
     * getModels, and any element that cannot be serialized makes writing the reply fail.
     */
    private List<SimpleSpreadsheetModel> models;
    
    /**
     * @param models
     */
    public GetReportResponse(List<SimpleSpreadsheetModel> models){
        this.models=models;
    }


    @Override
    public String toString(){
        return "";
    }


    @Override
    public boolean isError(){
        return false;
    }


    @Override
    public String getIdentifier(){
        return GetReportResponse.class.getSimpleName();
    }


    @Override
    public String toXML(){
        return "";
    }


    @Override
    public boolean fromXML(String xml){
        return false;
    }


    /**
     * @return the models
     */
    public List<SimpleSpreadsheetModel> getModels(){
        return models;
    }

}
