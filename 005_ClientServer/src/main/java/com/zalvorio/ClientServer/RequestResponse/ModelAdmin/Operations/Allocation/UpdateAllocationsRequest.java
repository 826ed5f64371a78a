package com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.Allocation;

import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.Allocation;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;
import java.util.List;

/**
 * Request to update some subset of its allocations.
 */

public class UpdateAllocationsRequest implements Request, Serializable
{
    /**
     * The serialized form is checked against this value, so a client and server holding different
     * values will fail to exchange this request.
     */
    private static final long serialVersionUID = 50000L;

    /**
     * Request batch request is a part of
     */
    private RequestBatch batch;

    /**
     * List of allocations for deletion
     */
    private List<Allocation> allocationDeletes;

    /**
     * List of allocations for update
     */
    private List<Allocation> allocationUpdates;

    /**
     * List of allocations for seq no update
     */
    private List<Allocation> seqNoUpdates;

    /**
     * Constructor
     *
     * @param allocationDeletes allocations to delete
     * @param allocationUpdates allocations to update
     * @param seqNoUpdates allocations to update Id and Seq numbers
     */
    public UpdateAllocationsRequest(List<Allocation> allocationDeletes, List<Allocation> allocationUpdates, List<Allocation> seqNoUpdates)
    {
        // All three lists are kept as passed, with no copy and no null check, so changes the
        // caller makes before sending still show up.
        this.allocationDeletes = allocationDeletes;
        this.allocationUpdates = allocationUpdates;
        this.seqNoUpdates = seqNoUpdates;
    }

    /**
     * Get the class that services the request
     *
     * @return responder classname
     */
    public String getResponderClass()
    {
        // The server loads the responder by this name, so renaming or moving that class means
        // changing this string too.
        return    "com.zalvorio.Server.Responders." +
                  "ModelAdmin.Operations.Allocation.UpdateAllocationsResponder";
    }

    /**
     * Get the request batch
     *
     * @return batch
     */
    public RequestBatch getRequestBatch()
    {
        return this.batch;
    }

    /**
     * Set the request batch
     *
     * @param batch request batch
     */
    public void setRequestBatch(RequestBatch batch)
    {
        this.batch = batch;
    }

    /**
     * Does the request require a valid session
     *
     * @return true
     */
    public boolean requireValidSession()
    {
        return true;
    }

    /**
     * What is the minimum major role requirement for this request
     * @return major role level
     */
    public int getMajorRoleRequirement()
    {
        // Major role 2, a lower level than cancel, execute and get, which ask for 3.
        return 2;
    }

    /**
     * Return the 1 of more application areas that this request can be sent to
     *
     * @return application area(s)
     */
    public int[] getApplicationAreas()
    {
        // Only area 3 is accepted, which is narrower than the other allocation requests.
        return new int[] {3};
    }

    /**
     * Return the request in XML form
     *
     * @return request in XML String
     */
    @SuppressWarnings("unused")
    public String toXML()
    {
        return "";
    }

    /**
     * Construct the request from XML
     *
     * @param xml the XML string representing the request
     * @return true if successfully constructed
     */
    @SuppressWarnings("unused")
    public boolean fromXML(String xml)
    {
        return false;
    }

    /**
     * Get the allocation deletes
     *
     * @return allocation deletes
     */
    public List<Allocation> getAllocationDeletes() {
        // This is the stored list itself, so a change made to it alters the request.
        return allocationDeletes;
    }

    /**
     * Get the allocation updates
     *
     * @return allocation updates
     */
    public List<Allocation> getAllocationUpdates() {
        return allocationUpdates;
    }

    /**
     * Get the seq no. updates
     *
     * @return seq no. updates
     */
    public List<Allocation> getSeqNoUpdates() {
        return seqNoUpdates;
    }

    /**
     * A valid user is required on top of the valid session.
     */
    public boolean requireValidUser()
    {
        return true;
    }
}
