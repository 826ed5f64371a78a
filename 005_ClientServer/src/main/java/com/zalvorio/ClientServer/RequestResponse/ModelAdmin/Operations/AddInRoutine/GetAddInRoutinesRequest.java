/*
 * Asks the server for the add-in routines as a serializable request with no constructor arguments.
 * Besides the batch, which stays null until setRequestBatch, it carries one flag, requestLocks,
 * that callers may switch off before sending. The other methods return fixed requirements and the
 * responder class name.
 */
package com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.AddInRoutine;

import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

public class GetAddInRoutinesRequest implements Request,Serializable {
    // Constants
    private static final long serialVersionUID = 50000L;
    // Member variables
    private RequestBatch batch;
    /**
     * Defaults to true, so a request built without calling setRequestLocks asks for locks.
     */
    private boolean requestLocks = true;

    public String getResponderClass() {
        return "com.zalvorio.Server.Responders.ModelAdmin.Operations.AddInRoutine.GetAddInRoutinesResponder";
    }

    public RequestBatch getRequestBatch() {
        return batch;
    }

    public void setRequestBatch( RequestBatch batch ) {
        this.batch = batch;
    }

    public boolean requireValidSession() {
        return true;
    }

    public boolean requireValidUser() {
        return true;
    }

    public int getMajorRoleRequirement() {
        return 3;
    }

    public int[] getApplicationAreas() {
        return new int[] {
           3,
           4,
           7,
           10
        };
    }

    public String toXML() {
        return "";
    }

    public boolean fromXML( String xmlContent ) {
        return false;
    }

    public boolean isRequestLocks() {
        return requestLocks;
    }

    /**
     * Has to be called before the request is serialized for the change to travel with it.
     */
    public void setRequestLocks( boolean requestLocks ) {
        this.requestLocks = requestLocks;
    }
}
