/*
 * Serializable acknowledgement for a cancel request with no payload: it never reports an error,
 * identifies itself by a fixed string, and returns empty text from toString and toXML.
 */
package com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.AddInRoutine;

import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

public class CancelAddInRoutineResponse implements Response, Serializable {
    // Constants
    private static final long serialVersionUID = 50000L;

    public String toString() {
        return "";
    }

    public boolean isError() {
        return false;
    }

    public String getIdentifier() {
        return "CancelAddInRoutineResponse";
    }

    public String toXML() {
        return "";
    }

    public boolean fromXML( String xmlContent ) {
        return false;
    }
}
