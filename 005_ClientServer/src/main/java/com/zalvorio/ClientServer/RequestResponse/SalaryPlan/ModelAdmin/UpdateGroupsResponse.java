/*
 * Serializable reply to a group update that holds no fields, never reports an error and identifies
 * itself by its simple class name.
 */
package com.zalvorio.ClientServer.RequestResponse.SalaryPlan.ModelAdmin;

import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

public class UpdateGroupsResponse implements Response,Serializable{

    // Fields
    private static final long serialVersionUID=50000L;


    public UpdateGroupsResponse(){}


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
        // Returns UpdateGroupsResponse, the class name without its package, so renaming the class
        // changes the value.
        return UpdateGroupsResponse.class.getSimpleName();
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
