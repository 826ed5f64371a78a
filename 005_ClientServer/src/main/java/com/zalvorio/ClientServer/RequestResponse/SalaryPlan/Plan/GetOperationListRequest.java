/*
 * Serializable request that carries no payload beyond its batch and is handled by the
 * GetOperationListResponder class named below. The batch stays null until setRequestBatch stores
 * one.
 */
package com.zalvorio.ClientServer.RequestResponse.SalaryPlan.Plan;

import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

public class GetOperationListRequest implements Request,Serializable{

    // Fields
    private static final long serialVersionUID=50000L;

    private RequestBatch batch;


    public GetOperationListRequest(){}


    @Override
    public String getResponderClass(){
        return "com.zalvorio.Server.Responders."+"SalaryPlan.Plan.GetOperationListResponder";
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
        // Like the other requests in this package, it asks for role level 3 and area 6; a new
        // array is returned on every call.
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

}
