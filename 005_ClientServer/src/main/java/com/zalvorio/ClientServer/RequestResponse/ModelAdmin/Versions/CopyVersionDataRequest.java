package com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Versions;

import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYearCopy;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

/**
 * CopyVersionDataRequest
 *
 * Version classes copy request.
 */
public class CopyVersionDataRequest implements Request, Serializable {
    /**
     * Every message class in this package uses the same serialVersionUID, so a change to the
     * serialized fields of this class must keep client and server builds in step.
     */
    private static final long serialVersionUID = 50000L;
    // The request batch for this request.
    private RequestBatch batch;
    /**
     * Holds the copy settings passed to the constructor; the reference is kept as given and may be
     * null.
     */
    private VersionClassYearCopy vcyCopy;

    /**
     * Constructor
     */
    public CopyVersionDataRequest(VersionClassYearCopy vcyCopy) {
        // The reference is stored without a copy, so later changes by the caller to this object
        // show up in the request.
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
        // The same major role value is used by every request in this package except a
        // GetVersionsRequest sent without locks.
        return 2;
    }
    
    /**
     * getApplicationAreas()
     * 
     * Return the set of applications areas in which this user must have permission in order to issue this request.
     */
    public int[] getApplicationAreas() {
        // A new array is built on each call, so callers may change the result without affecting
        // later calls.
        return new int[]{3};   
    }

    /**
     * getResponderClass
     *
     * return the name of the class which will respond to this request
     */
    public String getResponderClass() {
        // The responder is named by a string, so renaming or moving the responder class on the
        // server must be matched here, or lookup by this name will fail.
        return "com.zalvorio." + "Server" + ".Responders." + "ModelAdmin.Versions.CopyVersionDataResponder";
    }   
    /**
     * getVcyCopy
     *
     * Return the VersionClassYearCopy settings object for this instance of the request.
     */
    public VersionClassYearCopy getVcyCopy() {
        return vcyCopy;
    }   
}
