package com.zalvorio.ClientServer.RequestResponse.SecurityAdmin;

import com.zalvorio.ClientServer.Data.SecurityAdmin.Role;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;
import java.util.Vector;

/**
 * Carries role changes and role deletions as two separate vectors held by reference, so later
 * changes to the caller's vectors are visible here.
 */
public class UpdateRolesRequest implements Request, Serializable
{
	private static final long serialVersionUID = 50000L;
	private Vector<Role> roles;
	private Vector<Role> roleDeletes;
	private RequestBatch batch;
	/**
	 * Either vector may be passed as null; nothing here checks for it.
	 */
	public UpdateRolesRequest(Vector<Role> roles, Vector<Role> roleDeletes)
	{
		this.roles = roles;
		this.roleDeletes = roleDeletes;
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
		// Responder name built from the shared prefix plus the SecurityAdmin-qualified class name;
		// it must match the responder class's package and name.
		return "com.zalvorio.Server.Responders.".concat("SecurityAdmin.UpdateRolesResponder");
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
	 * Requires major role 1 and application area 2, like the other SecurityAdmin requests.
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
	 * Returns the stored vector itself, not a copy.
	 */
	public Vector<Role> getRoles()
	{
		return roles;
	}
	public Vector<Role> getRoleDeletes()
	{
		return roleDeletes;
	}
}
