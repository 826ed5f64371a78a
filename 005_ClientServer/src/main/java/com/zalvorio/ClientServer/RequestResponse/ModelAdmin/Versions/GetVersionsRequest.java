package com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Versions;

import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

/**
 * GetVersionsRequest
 *
 * Request to get the data access versions.
 */
public class GetVersionsRequest implements Request, Serializable {
    /**
     * The same serialVersionUID as the other messages here; adding fields such as requestLocks
     * changes the serialized form on both ends.
     */
    private static final long serialVersionUID = 50000L;
    // The request batch for this request.
    private RequestBatch batch;
    // Flag to send a request to lock all versions
    private boolean requestLocks = true;

    /**
     * Constructor
     */
    public GetVersionsRequest() {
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
        // Requesting locks needs a different role than a plain read
        if (requestLocks) {
            // With requestLocks true, the default, the request needs major role 2.
            return 2;
        }
        // Only a plain read, after setRequestLocks(false), uses major role 3.
        return 3;
    }
    
    /**
     * getApplicationAreas()
     * 
     * Return the set of applications areas in which this user must have permission in order to issue this request.
     */
    public int[] getApplicationAreas() {
        // A plain read is allowed from several application areas;
        // requesting locks is limited to a single one.
        if (!requestLocks) {
            // A plain read may be issued from any one of these four areas; the array is built
            // again on each call.
            return new int[]{
                    3,
                    4,
                    7,
                    10
            };   
        }
        // With locks requested, only area 3 applies, the same as the other change requests.
        return new int[]{
                3
        };   
    }

    /**
     * getResponderClass
     *
     * return the name of the class which will respond to this request
     */
    public String getResponderClass() {
        return "com.zalvorio." + "Server" + ".Responders." + "ModelAdmin.Versions.GetVersionsResponder";
    }   
    /**
     * isRequestLocks()
     * 
     * Return the flag indicating if this is a request to lock all versions
     */
    public boolean isRequestLocks() {
        // Defaults to true, so the caller must call setRequestLocks(false) to get the plain read
        // permissions.
        return requestLocks;
    }

    /**
     * setRequestLocks
     * 
     * Sets the flag indicating if this is a request to lock all versions
     */
    public void setRequestLocks(boolean requestLocks) {
        // Call this before the role and area checks, since both are worked out from the flag each
        // time they are called.
        this.requestLocks = requestLocks;
    }
}
