/*
 * Serializable reply holding a list of SPOperation objects; it never reports an error and
 * identifies itself by its simple class name.
 */
package com.zalvorio.ClientServer.RequestResponse.SalaryPlan.Plan;

import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperation;
import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;
import java.util.List;

public class GetOperationListResponse implements Response,Serializable{

    // Fields
    private static final long serialVersionUID=50000L;
    /**
     * The list is stored as passed in and returned unchanged by getOperations, so null stays null
     * and the caller's edits remain visible.
     */
    private List<SPOperation> operations;

    /**
     * @param operations
     */
    public GetOperationListResponse(List<SPOperation> operations){
        this.operations=operations;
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
        return GetOperationListResponse.class.getSimpleName();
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
     * @return the operations
     */
    public List<SPOperation> getOperations(){
        return operations;
    }

}
