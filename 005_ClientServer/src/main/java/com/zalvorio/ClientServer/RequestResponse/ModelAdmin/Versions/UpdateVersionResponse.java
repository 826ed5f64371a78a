package com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Versions;

import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

/**
 * UpdateVersionResponse
 *
 * The response to requesting a version update.
 */
public class UpdateVersionResponse implements Response, Serializable {
    /**
     * This response carries no data; success is signalled only by its arrival, since isError
     * always returns false.
     */
    private static final long serialVersionUID = 50000L;
    /**
     * toXML
     *
     * Not supported; always returns an empty string.
     */
    public String toXML() {
        return "";
    }

    /**
     * fromXML
     *
     * Not supported; always returns false.
     */
    public boolean fromXML(String xml) {
        return false;
    }

    /**
     * isError
     *
     * Does this response return an error result?
     */
    public boolean isError() {
        return false;
    }

    /**
     * getIdentifier
     *
     * return the string which identifies this message
     */
    public String getIdentifier() {
        // Must stay in step with the class name, since toString returns an empty string.
        return "UpdateVersionResponse";
    }

    /**
     * toString
     *
     * return a String version of this message
     */
    public String toString() {
        return "";
    }
}
