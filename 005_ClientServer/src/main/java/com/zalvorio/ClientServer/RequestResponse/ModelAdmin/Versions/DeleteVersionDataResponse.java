package com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Versions;

import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYearDelete;
import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

/**
 * DeleteVersionDataResponse
 *
 * Response for the 'DeleteVersionDataRequest' request.
 */
public class DeleteVersionDataResponse implements Response, Serializable {
    /**
     * The same serialVersionUID as the request classes; keep it unchanged unless the serialized
     * form changes on both ends.
     */
    private static final long serialVersionUID = 50000L;
    // The data set in the response
    private VersionClassYearDelete vcyDelete;

    /**
     * Constructor
     */
    public DeleteVersionDataResponse(VersionClassYearDelete vcyDelete) {
        // The delete settings are handed back as given, with no copy, and may be null.
        this.vcyDelete = vcyDelete;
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
        // Must stay in step with the class name, since toString gives no text for this message.
        return "DeleteVersionDataResponse";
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
     * getVcyDelete
     *
     * Return the VersionClassYearDelete settings object for this instance of the response.
     */
    public VersionClassYearDelete getVcyDelete() {
        return vcyDelete;
    }
}
