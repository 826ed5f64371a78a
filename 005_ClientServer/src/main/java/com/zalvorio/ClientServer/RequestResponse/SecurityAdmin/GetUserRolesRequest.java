package com.zalvorio.ClientServer.RequestResponse.SecurityAdmin;

import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

/**
 * Request for user roles that carries no parameters, only the batch it is placed in.
 */
public class GetUserRolesRequest implements Request, Serializable
{
	private static final long serialVersionUID = 50000L;
	private RequestBatch batch;

	public GetUserRolesRequest()
	{
	}
    /**
     * Returns the package and class name of the responder class that handles
     * this request.  For example, if the request is in the 
     * com.mycompany.RequestResponse package and is called MyRequest, then 
     * the responder class might be:
     * <pre>
	 * "com.mycompany.Server.Responders.MyRequestResponder"</pre>
     * 
     */
	public String getResponderClass()
	{
		// Responder name built by appending the SecurityAdmin-qualified class name to a fixed
		// package prefix; renaming the responder class requires changing this string.
		return "com.zalvorio.Server.Responders.".concat("SecurityAdmin.GetUserRolesResponder");
	}
	/**
	 * Returns the request batch.
	 *
	 * @see com.zalvorio.ClientServer.RequestResponse.Request#getRequestBatch()
	 */
	public RequestBatch getRequestBatch()
	{
		return batch;
	}
	/**
	 * Sets the request batch.
	 *
	 * @see com.zalvorio.ClientServer.RequestResponse.Request#setRequestBatch(com.zalvorio.ClientServer.RequestResponse.RequestBatch)
	 */
	public void setRequestBatch(RequestBatch requestBatch)
	{
		this.batch = requestBatch;	
	}
	/**
	 * @see com.zalvorio.ClientServer.RequestResponse.Request#requireValidUser()
	 */
	public boolean requireValidUser()
	{
		// Both user and session validity are required for every request in this package.
		return true;
	}
	/**
	 * @see com.zalvorio.ClientServer.RequestResponse.Request#requireValidSession()
	 */
	public boolean requireValidSession()
	{
		return true;
	}
	/**
	 * Same major role requirement of 1 as the other SecurityAdmin requests shown here.
	 */
	public int getMajorRoleRequirement()
	{
		return 1;
	}
	public int[] getApplicationAreas()
	{
		// Single application area 2, shared by every SecurityAdmin request in this package.
		int[] areas = new int[1];
		areas[0] = 2;
		return areas;
	}
	public String toXML()
	{
		return "";
	}
	public boolean fromXML(String xmlString)
	{
		return false;
	}
}
