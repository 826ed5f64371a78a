/*
 * Serializable reply to an imports update that carries no data: isError always returns false,
 * getIdentifier returns a fixed name, and toString and toXML return empty strings.
 */
package com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Interfaces;

import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

public class UpdateImportsResponse implements Response,Serializable {
    // Constants
    private static final long serialVersionUID = 50000L;

    public String toString() {
        return "";
    }

    public boolean isError() {
        return false;
    }

    public String getIdentifier() {
        return "UpdateImportsResponse";
    }

    public String toXML() {
        return "";
    }

    public boolean fromXML( String xmlContent ) {
        return false;
    }
}
