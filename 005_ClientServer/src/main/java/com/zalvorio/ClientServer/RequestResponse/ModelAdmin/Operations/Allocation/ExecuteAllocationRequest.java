package com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.Allocation;

import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.Allocation;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

/**
 * Request that an Allocation is executed
 */

public class ExecuteAllocationRequest implements Request, Serializable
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
     * Allocation to be executed
     */
    private Allocation allocation;

    /**
     * Constructor
     *
     * @param allocation Allocation to execute
     */
    public ExecuteAllocationRequest(Allocation allocation)
    {
        // The allocation is held as given; no null check is made here.
        this.allocation = allocation;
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
                  "ModelAdmin.Operations.Allocation.ExecuteAllocationResponder";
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
        // Executing needs major role 3, a higher level than the update requests, which ask for 2.
        return 3;
    }

    /**
     * Return the 1 of more application areas that this request can be sent to
     *
     * @return application area(s)
     */
    public int[] getApplicationAreas()
    {
        // A new array is built on each call, so a caller that changes it affects no other request.
        return new int[] {3, 4};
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
     * Get the allocation to execute
     *
     * @return allocation
     */
    public Allocation getAllocation()
    {
        return this.allocation;
    }

    /**
     * A valid user is required on top of the valid session.
     */
    public boolean requireValidUser()
    {
        return true;
    }
}
