/*
 * Serializable reply carrying one SPReportSchemeSet; isError always returns false and the
 * identifier is the simple class name.
 */
package com.zalvorio.ClientServer.RequestResponse.SalaryPlan.Plan;

import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Report.SPReportSchemeSet;
import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

public class GetReportListResponse implements Response,Serializable{

    // Fields
    private static final long serialVersionUID=50000L;
    /**
     * Kept as given and returned unchanged by getReportList; a null passed to the constructor is
     * returned as null.
     */
    private SPReportSchemeSet reportList;
    
    /**
     * @param reportList
     */
    public GetReportListResponse(SPReportSchemeSet reportList){
        this.reportList=reportList;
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
        return GetReportListResponse.class.getSimpleName();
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
     * @return the reportList
     */
    public SPReportSchemeSet getReportList(){
        return reportList;
    }

}
