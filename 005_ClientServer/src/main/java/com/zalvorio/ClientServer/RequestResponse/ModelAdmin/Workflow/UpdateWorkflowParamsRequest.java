package com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Workflow;

import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowContext;
import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowMapping;
import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowRouting;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;
import java.util.Vector;

/**
 * 
 * <p>Description: The update workflow parameters request object</p>
 *
 */
public class UpdateWorkflowParamsRequest implements Request, Serializable
{
	/**
	 * The serial version UID for object serialization
	 */
	private static final long serialVersionUID = 50000L;

	/**
	 * The request batch this request is part of
	 */
	private RequestBatch batch;

	// The workflow routings that have been deleted
	private Vector<WorkflowRouting> deletedRoutings;

	// The workflow routings that have been changed
	private Vector<WorkflowRouting> routings;

	// The workflow mappings that have been deleted
	private Vector<WorkflowMapping> deletedMappings;

	// The workflow mappings that have been changed
	private Vector<WorkflowMapping> mappings;

	// The workflow contexts that have been changed
	private Vector<WorkflowContext> contexts;

	/**
	 * Create an update workflow parameters request
	 */
	public UpdateWorkflowParamsRequest(
			Vector<WorkflowRouting> deletedRoutings,
			Vector<WorkflowRouting> routings,
			Vector<WorkflowMapping> deletedMappings,
			Vector<WorkflowMapping> mappings,
			Vector<WorkflowContext> contexts)
	{
		// All five vectors are kept by reference, not copied, so the caller should leave them
		// unchanged once the request is built. Any of them may be null, and the getters return it
		// exactly as given.
		this.deletedRoutings = deletedRoutings;
		this.routings = routings;
		this.deletedMappings = deletedMappings;
		this.mappings = mappings;
		this.contexts = contexts;
	}

	/**
	 * Identify the responder that should be used for this request
	 */
	public String getResponderClass()
	{
		// The responder is named only by a string. Renaming or moving it needs the same change
		// here, and nothing checks this at compile time.
		return "com.zalvorio.Server.Responders." + "ModelAdmin.Workflow.UpdateWorkflowParamsResponder";
	}

	/**
	 * Get the request batch this request is part of
	 */
	public RequestBatch getRequestBatch()
	{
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
		// A new one-element array on each call, so callers may change it without affecting anyone
		// else.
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
	 * Get the workflow routings that have been deleted
	 */
	public Vector<WorkflowRouting> getDeletedRoutings()
	{
		// This returns the stored vector itself. Nothing here stops the same routing from
		// appearing in both the deleted and changed vectors.
		return deletedRoutings;
	}

	/**
	 * Get the workflow routings that have been changed
	 */
	public Vector<WorkflowRouting> getRoutings()
	{
		return routings;
	}

	/**
	 * Get the workflow mappings that have been deleted
	 */
	public Vector<WorkflowMapping> getDeletedMappings()
	{
		return deletedMappings;
	}

	/**
	 * Get the workflow mappings that have been changed
	 */
	public Vector<WorkflowMapping> getMappings()
	{
		return mappings;
	}

	/**
	 * Get the workflow contexts that have been changed
	 */
	public Vector<WorkflowContext> getContexts()
	{
		return contexts;
	}

	/**
	 * This request is for a valid user
	 */
	public boolean requireValidUser()
	{
		return true;
	}
}
