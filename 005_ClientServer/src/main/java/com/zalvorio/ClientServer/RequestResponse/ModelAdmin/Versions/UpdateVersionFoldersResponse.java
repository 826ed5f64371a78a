package com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Versions;

import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

/**
 * UpdateVersionFoldersResponse
 *
 * The response to requesting to update the data access navigator tree.
 */
public class UpdateVersionFoldersResponse implements Response, Serializable {
    /**
     * This response carries no data; success is signalled only by its arrival, since isError
     * always returns false.
     */
    private static final long serialVersionUID = 50000L;

    /**
     * Constructor.
     */
    public UpdateVersionFoldersResponse() {
    }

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
     * return the string which identifies this response
     */
    public String getIdentifier() {
        // Must stay in step with the class name, since toString returns an empty string.
        return "UpdateVersionFoldersResponse";
    }

    /**
     * toString
     *
     * return this response in an displayable string form
     */
    public String toString() {
        return "";
    }
}
