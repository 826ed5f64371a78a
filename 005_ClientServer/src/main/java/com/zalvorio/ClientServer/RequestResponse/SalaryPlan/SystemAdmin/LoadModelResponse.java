/*
 * Carries a model data set, fixed in the constructor and read through getModelDataSet; isError is
 * constant false.
 */
package com.zalvorio.ClientServer.RequestResponse.SalaryPlan.SystemAdmin;

import com.zalvorio.ClientServer.Data.SalaryPlan.ModelDataSet;
import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

/**
 * Class defines the attributes of a LoadModelResponse responce object
 *
 */
public class LoadModelResponse implements Response, Serializable
{
    private ModelDataSet modelDataSet;

    /**
     * Kept by reference; no copy is made.
     */
    public LoadModelResponse(ModelDataSet modelDataSet)
    {
        this.modelDataSet = modelDataSet;
    }
    
    @Override
    public String toString()
    {
        return "";
    }

    @Override
    public boolean isError() {
        return false;
    }

    @Override
    public String getIdentifier() {
        // The identifier starts with a lowercase letter, unlike the class name, so anything that
        // matches on it must use this exact spelling.
        return "loadModelResponse";
    }

    @Override
    public String toXML() {
        return "";
    }

    @Override
    public boolean fromXML(String xml) {
        return false;
    }
    
    public ModelDataSet getModelDataSet()
    {
        return modelDataSet;
    }

}
