package com.zalvorio.ClientServer.RequestResponse.SecurityAdmin;

import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;
import java.util.Vector;

/**
 * Carries changed and deleted ObjectSecurity objects, with a flag that tells whether they belong
 * to a user or to a role.
 */
public class UpdateUserOrRoleObjectsRequest implements Request, Serializable
{
	private static final long serialVersionUID = 50000L;
	private Vector<ObjectSecurity> changedUserOrRoleObjects;
	private Vector<ObjectSecurity> userOrRoleObjectDeletes;
	private RequestBatch batch;
	/**
	 * True for user objects, false for role objects.
	 */
	private boolean isUser;

	/**
	 * Vectors are stored by reference, unvalidated, and may be null.
	 */
	public UpdateUserOrRoleObjectsRequest(
			Vector<ObjectSecurity> changedUserOrRoleObjects,
			Vector<ObjectSecurity> userOrRoleObjectDeletes, boolean isUser)
	{
		this.changedUserOrRoleObjects = changedUserOrRoleObjects;
		this.userOrRoleObjectDeletes = userOrRoleObjectDeletes;
		this.isUser = isUser;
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
		// Responder name is the shared prefix plus this SecurityAdmin class name; renaming either
		// side breaks the match.
		return "com.zalvorio.Server.Responders.".concat("SecurityAdmin.UpdateUserOrRoleObjectsResponder");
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
	 * Requires major role 1 and application area 2, as the sibling requests do.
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
	public Vector<ObjectSecurity> getChangedUserOrRoleObjects()
	{
		return changedUserOrRoleObjects;
	}
	public Vector<ObjectSecurity> getUserOrRoleObjectDeletes()
	{
		return userOrRoleObjectDeletes;
	}
	/**
	 * Tells the handler whether the lists apply to a user or to a role.
	 */
	public boolean isUser()
	{
		return isUser;
	}
}
