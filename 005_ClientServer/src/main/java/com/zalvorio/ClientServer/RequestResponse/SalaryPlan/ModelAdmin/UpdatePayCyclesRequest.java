/*
 * Wraps a salary plan year, a salary plan version and a vector of PayCycle objects in a
 * serializable request addressed to the responder named in getResponderClass. The batch is
 * attached afterwards through setRequestBatch and reads as null before that. Each instance demands
 * a valid user and a valid session, major role level 3 and application area 6. No argument is
 * checked or copied.
 */
package com.zalvorio.ClientServer.RequestResponse.SalaryPlan.ModelAdmin;

import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.PayCycle;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanVersion;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanYear;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;
import java.util.Vector;

public class UpdatePayCyclesRequest implements Request,Serializable{

    // Fields
    private static final long serialVersionUID=50000L;
    private RequestBatch batch;
    private SalaryPlanYear year;
    private SalaryPlanVersion version;
    /**
     * Shared with the caller by reference; elements that cannot be serialized make Java
     * serialization of the request fail.
     */
    private Vector<PayCycle> payCycles;
    
    /**
     * @param year
     * @param version
     * @param payCycles
     */
    public UpdatePayCyclesRequest(SalaryPlanYear year,SalaryPlanVersion version,Vector<PayCycle> payCycles){
        this.year=year;
        this.version=version;
        this.payCycles=payCycles;
    }


    @Override
    public String getResponderClass(){
        return "com.zalvorio.Server.Responders."+"SalaryPlan.ModelAdmin.UpdatePayCyclesResponder";
    }


    @Override
    public RequestBatch getRequestBatch(){
        return this.batch;
    }


    @Override
    public void setRequestBatch(RequestBatch batch){
        // Replaces any earlier batch without checks, and null is stored like any other value.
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


    /**
     * @return the payCycles
     */
    public Vector<PayCycle> getPayCycles(){
        return payCycles;
    }

}
