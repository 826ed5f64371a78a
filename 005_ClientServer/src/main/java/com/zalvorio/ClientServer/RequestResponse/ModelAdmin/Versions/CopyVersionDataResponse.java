package com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Versions;

import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYearCopy;
import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

/**
 * CopyVersionDataResponse
 *
 * Response for the 'CopyVersionDataRequest' request.
 */
public class CopyVersionDataResponse implements Response, Serializable {
    /**
     * The same serialVersionUID as the request classes; keep it unchanged unless the serialized
     * form changes on both ends.
     */
    private static final long serialVersionUID = 50000L;
    // The data set in the response
    private VersionClassYearCopy vcyCopy;

    /**
     * Constructor
     */
    public CopyVersionDataResponse(VersionClassYearCopy vcyCopy) {
        // The copy settings are handed back as given, with no copy, and may be null.
        this.vcyCopy = vcyCopy;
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
     * return the string which identifies this message
     */
    public String getIdentifier() {
        // Must stay in step with the class name, since it is the only label this message gives;
        // toString returns an empty string.
        return "CopyVersionDataResponse";
    }

    /**
     * toString
     *
     * return a String version of this message
     */
    public String toString() {
        return "";
    }

    /**
     * getVcyCopy
     *
     * Return the VersionClassYearCopy settings object for this instance of the response.
     */
    public VersionClassYearCopy getVcyCopy() {
        return vcyCopy;
    }
}
