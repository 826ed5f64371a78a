package com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.Allocation;

import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

/**
 * Request for all Allocations
 */

public class GetAllocationsRequest implements Request, Serializable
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
     * Indicate if locks are to be requested on the objects.
     */
    private boolean requestLocks = true;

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
                  "ModelAdmin.Operations.Allocation.GetAllocationsResponder";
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
        return 3;
    }

    /**
     * Return the 1 of more application areas that this request can be sent to
     *
     * @return application area(s)
     */
    public int[] getApplicationAreas()
    {
        // A read is open to areas 7 and 10 as well, whereas cancel, execute and update accept at
        // most areas 3 and 4.
        return new int[] {3, 4, 7, 10};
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
     * Get indicator if locks are to be requested on the objects
     *
     * @return boolean
     */
    public boolean isRequestLocks()
    {
        return requestLocks;
    }

    /**
     * Set indicator if locks are to be requested on the objects
     *
     * @param requestLocks boolean
     */
    public void setRequestLocks(boolean requestLocks)
    {
        // Locks are on by default, so a caller that only wants to read must switch them off before
        // sending.
        this.requestLocks = requestLocks;
    }

    /**
     * A valid user is required on top of the valid session.
     */
    public boolean requireValidUser()
    {
        return true;
    }
}
