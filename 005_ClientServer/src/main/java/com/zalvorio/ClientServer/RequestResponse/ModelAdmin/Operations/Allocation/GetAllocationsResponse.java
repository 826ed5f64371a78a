package com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.Allocation;

import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AllocationSet;
import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

/**
 * Response containing all allocations
 */

public class GetAllocationsResponse implements Response, Serializable
{
    /**
     * Must match on client and server for the response to deserialize.
     */
    private static final long serialVersionUID = 50000L;

    /**
     * The Allocation set
     */
    private AllocationSet allocationSet;

    /**
     * Constructor
     *
     * @param allocationSet the Allocation set
     */
    public GetAllocationsResponse(AllocationSet allocationSet)
    {
        // The set is stored as passed and getAllocationSet hands back that same reference.
        this.allocationSet = allocationSet;
    }

    /**
     * Return the response in XML form
     *
     * @return response in XML String
     */
    @SuppressWarnings("unused")
    public String toXML()
    {
        return "";
    }

    /**
     * Construct the response from XML
     *
     * @param xml the XML string representing the response
     * @return true if successfully constructed
     */
    @SuppressWarnings("unused")
    public boolean fromXML(String xml)
    {
        return false;
    }

    /**
     * String representation of the response
     *
     * @return empty string
     */
    public String toString()
    {
        return "";
    }

    /**
     * Indicate if the response is an error response
     *
     * @return false
     */
    public boolean isError()
    {
        // Always false, so this type never reports an error; a failure has to come back as some
        // other response type.
        return false;
    }

    /**
     * Get the type of the response
     *
     * @return type
     */
    public String getIdentifier()
    {
        // Fixed text that names the response type; it has to stay in step with the class name if
        // callers compare against it.
        return "GetAllocationsResponse";
    }

    /**
     * Get the Allocation set
     *
     * @return Allocation set
     */
    public AllocationSet getAllocationSet()
    {
        return this.allocationSet;
    }
}
