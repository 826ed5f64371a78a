/*
 * Carries a salary plan year, a salary plan version and a vector of Benefit objects from client to
 * server as a serializable request. The server-side handler is named by a fully qualified class
 * name string. The constructor leaves the request batch null, so getRequestBatch returns null
 * until setRequestBatch has been called. Every instance asks for a valid user and a valid session,
 * major role level 3 and application area 6, and all three getters hand back the references given
 * to the constructor.
 */
package com.zalvorio.ClientServer.RequestResponse.SalaryPlan.ModelAdmin;

import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.Benefit;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanVersion;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanYear;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;
import java.util.Vector;

public class UpdateBenefitsRequest implements Request,Serializable{

    // Fields
    private static final long serialVersionUID=50000L;
    private RequestBatch batch;
    private SalaryPlanYear year;
    private SalaryPlanVersion version;
    /**
     * Kept as passed in, not copied, so later changes to the caller's vector show through
     * getBenefits. Any element that cannot be serialized makes Java serialization of the whole
     * request fail.
     */
    private Vector<Benefit> benefits;
    
    /**
     * @param year
     * @param version
     * @param benefits
     */
    public UpdateBenefitsRequest(SalaryPlanYear year,SalaryPlanVersion version,Vector<Benefit> benefits){
        this.year=year;
        this.version=version;
        this.benefits=benefits;
    }


    @Override
    public String getResponderClass(){
        // The two literals are joined into one fully qualified name ending in
        // UpdateBenefitsResponder; nothing here checks that such a class exists.
        return "com.zalvorio.Server.Responders."+"SalaryPlan.ModelAdmin.UpdateBenefitsResponder";
    }


    @Override
    public RequestBatch getRequestBatch(){
        return this.batch;
    }


    @Override
    public void setRequestBatch(RequestBatch batch){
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
     * @return the benefits
     */
    public Vector<Benefit> getBenefits(){
        return benefits;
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
