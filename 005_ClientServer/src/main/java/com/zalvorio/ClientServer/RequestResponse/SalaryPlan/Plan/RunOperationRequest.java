/*
 * Sends one SPOperationParameters object to the RunOperationResponder class in a serializable
 * request. The batch is null until setRequestBatch stores one. Every instance requires a valid
 * user and a valid session, major role level 3 and application area 6.
 */
package com.zalvorio.ClientServer.RequestResponse.SalaryPlan.Plan;

import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationParameters;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

public class RunOperationRequest implements Request,Serializable{

    // Fields
    private static final long serialVersionUID=50000L;
    private RequestBatch batch;
    /**
     * Held by reference and returned as is by getParameters; it must be serializable for the
     * request to be written out.
     */
    private SPOperationParameters parameters;

    /**
     * @param parameters
     */
    public RunOperationRequest(SPOperationParameters parameters){
        this.parameters=parameters;
    }


    @Override
    public String getResponderClass(){
        return "com.zalvorio.Server.Responders."+"SalaryPlan.Plan.RunOperationResponder";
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
     * @return the parameters
     */
    public SPOperationParameters getParameters(){
        return parameters;
    }

}
