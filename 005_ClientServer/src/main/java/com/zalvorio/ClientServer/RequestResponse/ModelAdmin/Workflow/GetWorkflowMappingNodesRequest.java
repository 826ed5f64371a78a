package com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Workflow;

import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowMapping;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

/**
 * 
 * <p>Description: The get workflow mapping nodes request object</p>
 *
 */
public class GetWorkflowMappingNodesRequest implements Request, Serializable
{
	/**
	 * The serial version UID for object serialization
	 */
	private static final long serialVersionUID = 50000L;

	/**
	 * The request batch this request is part of
	 */
	private RequestBatch batch;

	// The mapping node to get the children for
	private WorkflowMapping mapping;

	/**
	 * Create a get workflow mapping nodes request
	 */
	public GetWorkflowMappingNodesRequest(WorkflowMapping mapping)
	{
		// The mapping is kept by reference, not copied. Serializing this request writes the
		// mapping's state at that moment, so a non-null mapping must itself be serializable.
		this.mapping = mapping;
	}

	/**
	 * Identify the responder that should be used for this request
	 */
	public String getResponderClass()
	{
		// The responder is named only by a string. Moving or renaming that class needs a matching
		// change here, and the compiler will not catch a mismatch.
		return "com.zalvorio.Server.Responders." + "ModelAdmin.Workflow.GetWorkflowMappingNodesResponder";
	}

	/**
	 * Get the request batch this request is part of
	 */
	public RequestBatch getRequestBatch()
	{
		// Null until setRequestBatch is called, because the constructor never sets it.
		return batch;
	}

	/**
	 * Set the request batch this request is part of
	 */
	public void setRequestBatch(RequestBatch batch)
	{
		this.batch = batch;
	}

	/**
	 * This request requires a valid session
	 */
	public boolean requireValidSession()
	{
		return true;
	}

	/**
	 * The major role required for this request
	 */
	public int getMajorRoleRequirement()
	{
		return 2;
	}

	/**
	 * This request is limited to a single application area
	 */
	public int[] getApplicationAreas()
	{
		// A new array is built on each call, so a caller that changes it cannot affect later
		// callers.
		return new int[]
		{ 3 };
	}

	/**
	 * Get an xml representation of the request
	 */
	public String toXML()
	{
		return "";
	}

	/**
	 * Process an xml representation of the request
	 */
	public boolean fromXML(String xml)
	{
		return false;
	}

	/**
	 * Get the mapping node to get the children for
	 */
	public WorkflowMapping getMapping()
	{
		return mapping;
	}

	/**
	 * This request is for a valid user
	 */
	public boolean requireValidUser()
	{
		return true;
	}
}
