package com.zalvorio.ClientServer.RequestResponse.SecurityAdmin;

import com.zalvorio.ClientServer.Data.SecurityAdmin.UserRole;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;
import java.util.Vector;

/**
 * Carries user-role assignments to add or change and assignments to delete, each as a vector held
 * by reference.
 */
public class UpdateUserRolesRequest implements Request, Serializable
{
	private static final long serialVersionUID = 50000L;
	private Vector<UserRole> userRoles;
	private Vector<UserRole> userRoleDeletes;
	private RequestBatch batch;

	/**
	 * Either vector may be null; no check is made here.
	 */
	public UpdateUserRolesRequest(Vector<UserRole> userRoles, Vector<UserRole> userRoleDeletes)
	{
		this.userRoles = userRoles;
		this.userRoleDeletes = userRoleDeletes;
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
		// Responder name is the shared prefix plus the SecurityAdmin-qualified responder class
		// name.
		return "com.zalvorio.Server.Responders.".concat("SecurityAdmin.UpdateUserRolesResponder");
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
	 * Requires major role 1 and application area 2, matching the other SecurityAdmin requests.
	 */
	public int getMajorRoleRequirement()
	{
		return 1;
	}
	public int[] getApplicationAreas()
	{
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
	/**
	 * Returns the caller's vector itself, not a copy.
	 */
	public Vector<UserRole> getUserRoles()
	{
		return userRoles;
	}
	public Vector<UserRole> getUserRoleDeletes()
	{
		return userRoleDeletes;
	}
}
