/*
 * Carries one SPOperationParameters object to the responder named in getResponderClass, as a
 * serializable request. The batch is null until setRequestBatch is called. Every instance requires
 * a valid session and a valid user, major role level 3 and application area 6.
 */
package com.zalvorio.ClientServer.RequestResponse.SalaryPlan.Plan;

import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationParameters;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

public class GetOperationInitDataRequest implements Request,Serializable{

    // Fields
    private static final long serialVersionUID=50000L;
    private RequestBatch batch;
    /**
     * Stored as given, not copied; it must be serializable for the request to be written out.
     */
    private SPOperationParameters parameters;

    /**
     * @param parameters
     */
    public GetOperationInitDataRequest(SPOperationParameters parameters){
        this.parameters=parameters;
    }


    @Override
    public String getResponderClass(){
        return "com.zalvorio.Server.Responders."+"SalaryPlan.Plan.GetOperationInitDataResponder";
    }


    @Override
    public RequestBatch getRequestBatch(){
        return this.batch;
    }


    @Override
    public void setRequestBatch(RequestBatch batch){
        // Overwrites any previously stored batch; null is accepted.
        this.batch=batch;
    }


    @Override
    public boolean requireValidSession(){
        return true;
    }


    @Override
    public boolean requireValidUser(){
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
    public SPOperationParameters getOperationParameters(){
        return parameters;
    }

}
