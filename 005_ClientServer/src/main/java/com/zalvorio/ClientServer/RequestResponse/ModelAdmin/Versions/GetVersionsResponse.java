package com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Versions;

import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionSet;
import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

/**
 * GetVersionsResponse
 *
 * The response to requesting to get the versions.
 */
public class GetVersionsResponse implements Response, Serializable {
    /**
     * The same serialVersionUID as the request classes; keep it unchanged unless the serialized
     * form changes on both ends.
     */
    private static final long serialVersionUID = 50000L;
    // The set of Versions returned by this response
    private VersionSet versionSet;

    /**
     * Constructor.
     */
    public GetVersionsResponse(VersionSet versionSet) {
        // The version set is stored as given, with no copy, and may be null.
        this.versionSet = versionSet;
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
        // This response never reports an error.
        return false;
    }

    /**
     * getIdentifier
     *
     * return the string which identifies this response
     */
    public String getIdentifier() {
        // Must stay in step with the class name, since toString returns an empty string.
        return "GetVersionsResponse";
    }

    /**
     * toString
     *
     * return this response in an displayable string form
     */
    public String toString() {
        return "";
    }
    /**
     * getVersionSet
     *
     * Return the set of versions
     */
    public VersionSet getVersionSet() {
        return versionSet;
    }
}
