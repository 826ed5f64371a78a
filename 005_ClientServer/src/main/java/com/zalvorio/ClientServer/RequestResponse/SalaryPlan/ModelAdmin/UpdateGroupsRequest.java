/*
 * Sends a salary plan year, a salary plan version and a vector of Group objects to the server in a
 * serializable request, naming the responder by its fully qualified class name. The batch
 * reference is not part of construction; it is null until setRequestBatch stores one. Each
 * instance requires a valid user and a valid session, major role level 3 and application area 6.
 * The getters return exactly the objects passed to the constructor.
 */
package com.zalvorio.ClientServer.RequestResponse.SalaryPlan.ModelAdmin;

import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.Group;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanVersion;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanYear;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;
import java.util.Vector;

public class UpdateGroupsRequest implements Request,Serializable{

    // Fields
    private static final long serialVersionUID=50000L;
    private RequestBatch batch;
    private SalaryPlanYear year;
    private SalaryPlanVersion version;
    /**
     * The vector passed in is kept as is, without a copy, so edits the caller makes afterwards are
     * seen through getGroups.
     */
    private Vector<Group> groups;
    
    /**
     * @param year
     * @param version
     * @param groups
     */
    public UpdateGroupsRequest(SalaryPlanYear year,SalaryPlanVersion version,Vector<Group> groups){
        this.year=year;
        this.version=version;
        this.groups=groups;
    }


    @Override
    public String getResponderClass(){
        // Concatenates to a single name ending in UpdateGroupsResponder; this string must stay in
        // step with the responder class's package and name.
        return "com.zalvorio.Server.Responders."+"SalaryPlan.ModelAdmin.UpdateGroupsResponder";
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
     * @return the groups
     */
    public Vector<Group> getGroups(){
        return groups;
    }



}
