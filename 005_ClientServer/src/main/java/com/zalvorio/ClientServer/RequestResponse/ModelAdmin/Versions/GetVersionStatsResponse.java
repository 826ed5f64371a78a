package com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Versions;

import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

/**
 * GetVersionStatsResponse
 *
 * The response to requesting to get the version stats.
 */
public class GetVersionStatsResponse implements Response, Serializable {
    /**
     * The same serialVersionUID as the request classes; keep it unchanged unless the serialized
     * form changes on both ends.
     */
    private static final long serialVersionUID = 50000L;
    /**
     * The version with its stats, passed in by the creator of the response; it may be null.
     */
    private Version version;

    /**
     * Constructor.
     */
    public GetVersionStatsResponse(Version version) {
        this.version = version;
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
        return "GetVersionStatsResponse";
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
     * getVersion
     *
     * Return the Version returned by this response.
     */
    public Version getVersion() {
        return version;
    }
}
