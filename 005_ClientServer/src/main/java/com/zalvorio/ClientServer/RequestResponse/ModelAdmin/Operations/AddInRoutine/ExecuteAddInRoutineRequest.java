/*
 * Carries one AddInRoutine to the server for execution as a serializable request and names its
 * responder by a class string. The constructor sets the routine, and setRequestBatch attaches the
 * batch later, which stays null until then. The requirement methods return the same constants as
 * the cancel request.
 */
package com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.AddInRoutine;

import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutine;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

public class ExecuteAddInRoutineRequest implements Request, Serializable {
    // Constants
    private static final long serialVersionUID = 50000L;
    // Member variables
    private RequestBatch batch;
    private AddInRoutine addInRoutine;

    /**
     * Keeps the reference passed in without copying or null checking, and getAddInRoutine returns
     * that same object.
     */
    public ExecuteAddInRoutineRequest( AddInRoutine addInRoutine ) {        
        this.addInRoutine = addInRoutine;
    }

    public String getResponderClass() {
        return "com.zalvorio.Server.Responders.ModelAdmin.Operations.AddInRoutine.ExecuteAddInRoutineResponder";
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

    /**
     * toXML returns an empty string, and fromXML returns false for any input and leaves the object
     * unchanged.
     */
    public String toXML() {
        return "";
    }

    public boolean fromXML( String xmlContent ) {
        return false;
    }

    public AddInRoutine getAddInRoutine() {
        return addInRoutine;
    }
}
