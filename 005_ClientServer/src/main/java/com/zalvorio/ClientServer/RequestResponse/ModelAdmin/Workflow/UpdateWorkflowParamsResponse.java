package com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Workflow;

import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

/**
 * 
 * <p>Description: The update workflow parameters response object</p>
 *
 */
public class UpdateWorkflowParamsResponse implements Response, Serializable
{
	/**
	 * The serial version UID for object serialization
	 */
	private static final long serialVersionUID = 50000L;

	/**
	 * Create an update workflow parameters response
	 */
	public UpdateWorkflowParamsResponse()
	{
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
		// Always false. The response has no fields, so it reports nothing beyond the fact that it
		// was returned.
		return false;
	}

	/**
	 * Get an identifier of this response
	 */
	public String getIdentifier()
	{
		// A fixed identifier that matches the simple class name, as in the other responses.
		return "UpdateWorkflowParamsResponse";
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
}
