/*
 * Returns the fetched routines to the client as a serializable response wrapping one
 * AddInRoutineSet, which is fixed at construction and read through getAddInRoutineSet. It never
 * reports an error, and toString and toXML return empty strings.
 */
package com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.AddInRoutine;

import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutineSet;
import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

public class GetAddInRoutinesResponse implements Response, Serializable {
    // Constants
    private static final long serialVersionUID = 50000L;
    // Member variables
    private AddInRoutineSet addInRoutineSet;

    /**
     * Holds the set by reference without copying it.
     */
    public GetAddInRoutinesResponse( AddInRoutineSet addInRoutineSet ) {

        this.addInRoutineSet = addInRoutineSet;
    }

    public String toString() {
        return "";
    }

    public boolean isError() {
        return false;
    }

    public String getIdentifier() {
        return "GetAddInRoutinesResponse";
    }

    public String toXML() {
        return "";
    }

    public boolean fromXML( String xmlContent ) {
        return false;
    }

    public AddInRoutineSet getAddInRoutineSet() {
        return addInRoutineSet;
    }
}
