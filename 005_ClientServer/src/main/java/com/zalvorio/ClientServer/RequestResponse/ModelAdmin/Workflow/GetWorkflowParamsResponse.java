package com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Workflow;

import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowSet;
import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

/**
 * 
 * <p>Description: The get workflow parameters response object</p>
 *
 */
public class GetWorkflowParamsResponse implements Response, Serializable
{
	/**
	 * The serial version UID for object serialization
	 */
	private static final long serialVersionUID = 50000L;

	// The workflow set item
	private WorkflowSet workflowSet;

	/**
	 * Create a get workflow parameters response
	 */
	public GetWorkflowParamsResponse(WorkflowSet workflowSet)
	{
		// The workflow set is stored as given. A non-null set is serialized with this response and
		// must itself be serializable.
		this.workflowSet = workflowSet;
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
		// Always false, so callers learn nothing about failure from this method.
		return false;
	}

	/**
	 * Get an identifier of this response
	 */
	public String getIdentifier()
	{
		return "GetWorkflowParamsResponse";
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
	 * Get the resulting workflow set
	 */
	public WorkflowSet getWorkflowSet()
	{
		return workflowSet;
	}
}
