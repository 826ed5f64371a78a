/*
 * Holds one operation status, fixed at construction and read back through getStatus; isError
 * always returns false, and toXML and fromXML carry none of the status.
 */
package com.zalvorio.ClientServer.RequestResponse.SalaryPlan.Plan;

import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationStatus;
import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

/**
 * Response carrying the status of a run operation
 *
 */
public class RunOperationResponse implements Response, Serializable
{
    /**
     * Pins the serialization version, so a stream written by this class still reads back after
     * compatible changes to it; without it the JVM derives the id from the class shape.
     */
    private static final long serialVersionUID = 50000L;

    /**
     * Serialized with the response, so a non-null status must itself be Serializable or writing
     * the response fails.
     */
    private SPOperationStatus status;

    public RunOperationResponse(SPOperationStatus status)
    {
        this.status = status;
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
        return "RunOperationResponse";
    }

    @Override
    public String toXML() {
        return "";
    }

    @Override
    public boolean fromXML(String xml) {
        return false;
    }

    public SPOperationStatus getStatus()
    {
        return status;
    }
}
