package com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Versions;

import com.zalvorio.ClientServer.Data.NavigatorTree.NavigatorTree;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

/**
 * UpdateVersionFoldersRequest
 *
 * Request to update the data access versions navigator folders.
 */
public class UpdateVersionFoldersRequest implements Request, Serializable {
    /**
     * The same serialVersionUID as the other messages here; changing the serialized fields needs
     * matching client and server builds.
     */
    private static final long serialVersionUID = 50000L;
    // The request batch for this request.
    private RequestBatch batch;
    /**
     * The navigator tree to save, kept as passed to the constructor, so any later change by the
     * caller is also sent.
     */
    private NavigatorTree tree;

    /**
     * Constructor
     */
    public UpdateVersionFoldersRequest(NavigatorTree tree) {
        this.tree = tree;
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
        // The same major role value as the other version change requests in this package.
        return 2;
    }
    
    /**
     * getApplicationArea()
     *
     * Return the application area in which this user must have permission in order to issue this request.
     */
    public int getApplicationArea() {
        // The only area in the array from getApplicationAreas; changing it changes that array too.
        return 3;
    }
    
    /**
     * getApplicationAreas()
     * 
     * Return the set of applications areas in which this user must have permission in order to issue this request.
     */
    public int[] getApplicationAreas() {
        // A new array is built on each call, so callers may change the result without affecting
        // later calls.
        return new int[]{getApplicationArea()};   
    }

    /**
     * getResponderClass
     *
     * return the name of the class which will respond to this request
     */
    public String getResponderClass() {
        // The responder is named by a string, so the server class must keep exactly this package
        // and name, or lookup by this name will fail.
        return "com.zalvorio." + "Server" + ".Responders." + "ModelAdmin.Versions.UpdateVersionFoldersResponder";
    }   
    /**
     * getNavigatorTree()
     * 
     * Return the navigator tree this request updates
     */
    public NavigatorTree getNavigatorTree() {
        return tree;
    }
}
