/*
 * Carries the result of running an add-in routine as a serializable response that holds one
 * AddInRoutineReturnValue. The value is set in the constructor and read through getReturnValue.
 * isError returns false whatever that value holds.
 */
package com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.AddInRoutine;

import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutineReturnValue;
import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

public class ExecuteAddInRoutineResponse implements Response, Serializable {
    // Constants
    private static final long serialVersionUID = 50000L;
    // Member variables
    private AddInRoutineReturnValue returnValue;

    /**
     * Stores the given value as is, so a null argument gives a null from getReturnValue.
     */
    public ExecuteAddInRoutineResponse( AddInRoutineReturnValue returnValue ) {

        this.returnValue = returnValue;
    }

    public String toString() {
        return "";
    }

    public boolean isError() {
        return false;
    }

    public String getIdentifier() {
        return "ExecuteAddInRoutineResponse";
    }

    public String toXML() {
        return "";
    }

    public boolean fromXML( String xmlContent ) {
        return false;
    }

    public AddInRoutineReturnValue getReturnValue() {
        return returnValue;
    }
}
