package com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Versions;

import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

/**
 * GetVersionStatsRequest
 *
 * Request to get the stats for a version.
 */
public class GetVersionStatsRequest implements Request, Serializable {
    /**
     * The same serialVersionUID as the other messages here; changing the serialized fields needs
     * matching client and server builds.
     */
    private static final long serialVersionUID = 50000L;
    // The request batch for this request.
    private RequestBatch batch;
    /**
     * The version whose stats are asked for, kept as passed to the constructor; it may be null.
     */
    private Version version;

    /**
     * Constructor
     */
    public GetVersionStatsRequest(Version version) {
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
     * getRequestBatch
     *
     * get the request batch from this request
     */
    public RequestBatch getRequestBatch() {
        // Stays null until setRequestBatch is called; the constructor never sets it.
        return batch;
    }

    /**
     * setRequestBatch
     *
     * Set the request batch for this request
     */
    public void setRequestBatch(RequestBatch batch) {
        this.batch = batch;
    }

    /**
     * requireValidSession
     *
     * Does this request require a valid session?
     */
    public boolean requireValidSession() {
        return true;
    }
    /**
     * requireValidUser
     *
     * Does this request require that the user in the session be valid as well?
     */
    public boolean requireValidUser() {
        return true;
    }
    /**
     * getMajorRoleRequirement
     *
     * return the major role requirement required for the user to send this request
     */
    public int getMajorRoleRequirement() {
        // This read still needs the same major role value as the change requests, unlike a
        // GetVersionsRequest sent without locks.
        return 2;
    }
    
    /**
     * getApplicationAreas()
     * 
     * Return the set of applications areas in which this user must have permission in order to issue this request.
     */
    public int[] getApplicationAreas() {
        // Built from getApplicationArea, so the single area value only has to change in one place.
        return new int[]{getApplicationArea()};   
    }
    /**
     * getApplicationArea()
     * 
     * Return an application area in which this user must have permission in order to issue this request.
     */
    public int getApplicationArea() {
        // The only area in the array from getApplicationAreas; changing it changes that array too.
        return 3;
    }

    /**
     * getResponderClass
     *
     * return the name of the class which will respond to this request
     */
    public String getResponderClass() {
        // The responder is named by a string, so the server class must keep exactly this package
        // and name, or lookup by this name will fail.
        return "com.zalvorio." + "Server" + ".Responders." + "ModelAdmin.Versions.GetVersionStatsResponder";
    }   
    /**
     * getVersion
     *
     * Return the Version item for this instance of the request.
     */
    public Version getVersion() {
        return version;
    }
}
