/*
 * Sends two lists of AddInRoutine objects, deletions and updates, to the server in one
 * serializable request. The lists are set once in the constructor, and the batch is attached later
 * through setRequestBatch. Its requirement methods differ from the other routine requests here:
 * role 2 and a single application area instead of 3 and four areas.
 */
package com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.AddInRoutine;

import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutine;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;
import java.util.List;

public class UpdateAddInRoutinesRequest implements Request,Serializable {
    // Constants
    private static final long serialVersionUID = 50000L;
    // Member variables
    private RequestBatch batch;
    private List<AddInRoutine> addInRoutineDeletes;
    private List<AddInRoutine> addInRoutineUpdates;

    /**
     * Assigns both list references directly, so either may be null or empty, and the caller's
     * later edits stay visible through getAddInRoutineDeletes and getAddInRoutineUpdates.
     */
    public UpdateAddInRoutinesRequest( List<AddInRoutine> addInRoutineDeletes, List<AddInRoutine> addInRoutineUpdates ) {

        this.addInRoutineDeletes = addInRoutineDeletes;
        this.addInRoutineUpdates = addInRoutineUpdates;
    }

    public String getResponderClass() {
        return "com.zalvorio.Server.Responders.ModelAdmin.Operations.AddInRoutine.UpdateAddInRoutinesResponder";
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
        return 2;
    }

    public int[] getApplicationAreas() {
        return new int[] {
           3
        };
    }

    public String toXML() {
        return "";
    }

    public boolean fromXML( String xmlContent ) {
        return false;
    }

    public List<AddInRoutine> getAddInRoutineDeletes() {
        return addInRoutineDeletes;
    }

    public List<AddInRoutine> getAddInRoutineUpdates() {
        return addInRoutineUpdates;
    }
}
