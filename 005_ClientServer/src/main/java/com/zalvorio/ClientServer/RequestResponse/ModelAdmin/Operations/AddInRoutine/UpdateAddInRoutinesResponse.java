/*
 * Serializable acknowledgement of a routine update with no payload: isError always returns false,
 * getIdentifier gives a fixed name, and toString and toXML return empty strings.
 */
package com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.AddInRoutine;

import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

public class UpdateAddInRoutinesResponse implements Response,Serializable {
    // Constants
    private static final long serialVersionUID = 50000L;

    public String toString() {
        return "";
    }

    public boolean isError() {
        return false;
    }

    public String getIdentifier() {
        return "UpdateAddInRoutinesResponse";
    }

    public String toXML() {
        return "";
    }

    public boolean fromXML( String xmlContent ) {
        return false;
    }
}
