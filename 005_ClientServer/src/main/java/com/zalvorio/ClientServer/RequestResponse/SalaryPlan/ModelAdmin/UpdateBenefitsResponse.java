/*
 * Serializable reply to a benefits update that carries no data, always reports no error and
 * identifies itself by its simple class name.
 */
package com.zalvorio.ClientServer.RequestResponse.SalaryPlan.ModelAdmin;

import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

public class UpdateBenefitsResponse implements Response,Serializable{

    // Fields
    private static final long serialVersionUID=50000L;


    public UpdateBenefitsResponse(){}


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
        // getSimpleName drops the package, giving UpdateBenefitsResponse; renaming the class
        // changes this identifier.
        return UpdateBenefitsResponse.class.getSimpleName();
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
