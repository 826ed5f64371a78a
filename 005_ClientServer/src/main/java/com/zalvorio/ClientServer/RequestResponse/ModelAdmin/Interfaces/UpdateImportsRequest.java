/*
 * Carries two lists of Import objects, one of deletions and one of updates, from client to server
 * as a serializable request. The constructor sets both lists, and the batch is attached afterwards
 * through setRequestBatch. The remaining methods return fixed answers: session, user, role and
 * application-area requirements, plus the responder class name.
 */
package com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Interfaces;

import com.zalvorio.ClientServer.Data.ModelAdmin.Interfaces.Import;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;
import java.util.List;

public class UpdateImportsRequest implements Request,Serializable {
    // Constants
    private static final long serialVersionUID = 50000L;
    // Member variables
    private RequestBatch batch;
    private List<Import> importDeletes;
    private List<Import> importUpdates;

    /**
     * Stores the caller's list references as given, with no copy or null check, so later changes
     * to either list show through the getters.
     */
    public UpdateImportsRequest( List<Import> importDeletes, List<Import> importUpdates ) {

        this.importDeletes = importDeletes;
        this.importUpdates = importUpdates;
    }

    public String getResponderClass() {
        return "com.zalvorio.Server.Responders.ModelAdmin.Interfaces.UpdateImportsResponder";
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

    public List<Import> getImportDeletes() {
        return importDeletes;
    }

    public List<Import> getImportUpdates() {
        return importUpdates;
    }
}
