/*
 * Serializable reply that returns a single SPOperationParameters object and always reports no
 * error. Its identifier is the simple class name.
 */
package com.zalvorio.ClientServer.RequestResponse.SalaryPlan.Plan;

import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationParameters;
import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

public class GetOperationInitDataResponse implements Response,Serializable{

    // Fields
    private static final long serialVersionUID=50000L;
    /**
     * Held by reference and returned as is by getOperationParameters; a null passed to the
     * constructor comes back as null, and a non-serializable value makes serialization of the
     * reply fail.
     */
    private SPOperationParameters operationParameters;
    
    /**
     * @param operationParameters
     */
    public GetOperationInitDataResponse(SPOperationParameters operationParameters){
        this.operationParameters=operationParameters;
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
        return GetOperationInitDataResponse.class.getSimpleName();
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
     * @return the operationParameters
     */
    public SPOperationParameters getOperationParameters(){
        return operationParameters;
    }

}
