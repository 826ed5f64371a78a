/*
 * Wraps a single AddInRoutine in a serializable cancel request and names its server responder by a
 * fully qualified class string. The batch field starts null and is filled only by setRequestBatch,
 * while the session, user, role and application-area methods return constants.
 */
package com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.AddInRoutine;

import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutine;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

public class CancelAddInRoutineRequest implements Request, Serializable {
    // Constants
    private static final long serialVersionUID = 50000L;
    // Member variables
    private RequestBatch batch;
    private AddInRoutine addInRoutine;

    public CancelAddInRoutineRequest( AddInRoutine addInRoutine ) {        
        this.addInRoutine = addInRoutine;
    }

    /**
     * The class name is a plain string the compiler does not check, so moving or renaming the
     * responder means editing this literal.
     */
    public String getResponderClass() {
        return "com.zalvorio.Server.Responders.ModelAdmin.Operations.AddInRoutine.CancelAddInRoutineResponder";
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

    /**
     * Builds a fresh array on each call, so a caller that alters it cannot change later results.
     */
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

    public AddInRoutine getAddInRoutine() {
        return addInRoutine;
    }
}
