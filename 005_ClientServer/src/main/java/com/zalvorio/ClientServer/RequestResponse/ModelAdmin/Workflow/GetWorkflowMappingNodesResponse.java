package com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Workflow;

import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowMapping;
import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

/**
 * 
 * <p>Description: The get workflow mapping nodes response object</p>
 *
 */
public class GetWorkflowMappingNodesResponse implements Response, Serializable
{
	/**
	 * The serial version UID for object serialization
	 */
	private static final long serialVersionUID = 50000L;

	// The resulting workflow mapping with children populated
	private WorkflowMapping mapping;

	/**
	 * Create a get workflow mapping nodes response
	 */
	public GetWorkflowMappingNodesResponse(WorkflowMapping mapping)
	{
		// The mapping is kept as passed. The serialVersionUID must match on both sides, or reading
		// this response back fails.
		this.mapping = mapping;
	}

	/**
	 * Get a string representation of this response
	 */
	public String toString()
	{
		return "";
	}

	/**
	 * Check whether this response is an error
	 */
	public boolean isError()
	{
		// Always false, so this method never reports a failure for this response.
		return false;
	}

	/**
	 * Get an identifier of this response
	 */
	public String getIdentifier()
	{
		return "GetWorkflowMappingNodesResponse";
	}

	/**
	 * Get the xml representation of this response
	 */
	public String toXML()
	{
		return "";
	}

	/**
	 * Process the xml representation of this response
	 */
	public boolean fromXML(String xml)
	{
		return false;
	}

	/**
	 * Get the resulting workflow mapping with children populated
	 */
	public WorkflowMapping getMapping()
	{
		return mapping;
	}
}
