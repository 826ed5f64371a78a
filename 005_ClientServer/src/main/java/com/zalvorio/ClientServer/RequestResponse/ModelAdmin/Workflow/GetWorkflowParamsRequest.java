package com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Workflow;

import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

/**
 *
 * <p>Description: The get workflow parameters request object</p>
 *
 */
public class GetWorkflowParamsRequest implements Request, Serializable
{
	/** The serial version UID for object serialization */
	private static final long serialVersionUID = 50000;

	/** The request batch this request is part of */
	private RequestBatch batch;
	
	/** Flag for lock required for workflows query */
	private boolean requestLock = true;
	
	/** Create a get workflow parameters request
	@param requestLock Flag for lock required for workflows query */
	public GetWorkflowParamsRequest(boolean requestLock)
	{
		// This calls the setter, so the field's initial true never survives construction and the
		// caller's value always wins.
		setRequestLock(requestLock);
	}

	/** Identify the responder that should be used for this request */
	public String getResponderClass()
	{
		return "com.zalvorio.Server.Responders." + "ModelAdmin.Workflow.GetWorkflowParamsResponder";
	}

	/** Get the request batch this request is part of */
	public RequestBatch getRequestBatch(){ return batch; }

	/** Set the request batch this request is part of */
	public void setRequestBatch(RequestBatch batch){ this.batch = batch; }

	/** This request requires a valid session */
	public boolean requireValidSession(){ return true; }
	
	/** The major role required for this request */
	public int getMajorRoleRequirement() { return 3;}
	
	/** This request can be for several application areas */
	public int[] getApplicationAreas()
	{
		// A fresh array on each call. It allows four areas, while the other workflow requests here
		// allow only area 3.
		return new int[] {3, 4, 7, 10};
	}

	/** Get an xml representation of the request */
	public String toXML(){ return ""; }

	/** Process an xml representation of the request */
	public boolean fromXML(String xml){ return false; }

	public boolean isRequestLock()
	{
		return requestLock;
	}

	/**
	 * This setter is public, so the flag can still change after construction, up to the point the
	 * request is sent.
	 */
	public void setRequestLock(boolean requestLock)
	{
		this.requestLock = requestLock;
	}
	/** This request is for a valid user */
	public boolean requireValidUser(){ return true; }
	
}
