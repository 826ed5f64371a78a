/*
 * Sends a salary plan year and a salary plan version to the GetReportListResponder class in a
 * serializable request. The batch is attached only through setRequestBatch and is null before
 * then. Each instance requires a valid user and a valid session, major role level 3 and
 * application area 6.
 */
package com.zalvorio.ClientServer.RequestResponse.SalaryPlan.Plan;

import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanVersion;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanYear;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

public class GetReportListRequest implements Request,Serializable{

    // Fields
    private static final long serialVersionUID=50000L;
    private RequestBatch batch;
    /**
     * Both the year and the version are stored by reference and must be serializable for the
     * request to be written out.
     */
    private SalaryPlanYear year;
    private SalaryPlanVersion version;
    
    
    /**
     * @param year
     * @param version
     */
    public GetReportListRequest(SalaryPlanYear year,SalaryPlanVersion version){
        this.year=year;
        this.version=version;
    }


    @Override
    public String getResponderClass(){
        return "com.zalvorio.Server.Responders."+"SalaryPlan.Plan.GetReportListResponder";
    }


    @Override
    public RequestBatch getRequestBatch(){
        return this.batch;
    }


    @Override
    public void setRequestBatch(RequestBatch batch){
        // Replaces any earlier batch; no null check is made.
        this.batch=batch;
    }


    @Override
    public boolean requireValidUser(){
        return true;
    }


    @Override
    public boolean requireValidSession(){
        return true;
    }


    @Override
    public int getMajorRoleRequirement(){
        return 3;
    }


    @Override
    public int[] getApplicationAreas(){
        return new int[]{6};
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
     * @return the year
     */
    public SalaryPlanYear getYear(){
        return year;
    }


    /**
     * @return the version
     */
    public SalaryPlanVersion getVersion(){
        return version;
    }

}
