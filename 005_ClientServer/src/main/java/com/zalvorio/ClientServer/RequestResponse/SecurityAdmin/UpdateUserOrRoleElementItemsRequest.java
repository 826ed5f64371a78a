package com.zalvorio.ClientServer.RequestResponse.SecurityAdmin;

import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;
import java.util.Vector;

/**
 * Carries changed and deleted ObjectSecurity element items, plus a flag that tells whether they
 * belong to a user or to a role.
 */
public class UpdateUserOrRoleElementItemsRequest implements Request, Serializable
{
	private static final long serialVersionUID = 50000L;
	private Vector<ObjectSecurity> changedUserOrRoleElementItems;
	private Vector<ObjectSecurity> userOrRoleElementItemDeletes;
	private RequestBatch batch;
	/**
	 * True when the items are a user's, false when they are a role's; the same request type serves
	 * both cases.
	 */
	private boolean isUser;
	

	/**
	 * Both vectors are stored by reference and may be null; nothing here checks them.
	 */
	public UpdateUserOrRoleElementItemsRequest(
			Vector<ObjectSecurity> changedUserOrRoleElementItems,
			Vector<ObjectSecurity> userOrRoleElementItemDeletes, boolean isUser)
	{
		this.changedUserOrRoleElementItems = changedUserOrRoleElementItems;
		this.userOrRoleElementItemDeletes = userOrRoleElementItemDeletes;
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
		// Responder name is the shared prefix plus this SecurityAdmin class name; it has to match
		// the server-side responder class exactly.
		return "com.zalvorio.Server.Responders.".concat("SecurityAdmin.UpdateUserOrRoleElementItemsResponder");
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
	 * Requires major role 1 and application area 2, the same as the other SecurityAdmin requests.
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
	public Vector<ObjectSecurity> getChangedUserOrRoleElementItems()
	{
		return changedUserOrRoleElementItems;
	}
	public Vector<ObjectSecurity> getUserOrRoleElementItemDeletes()
	{
		return userOrRoleElementItemDeletes;
	}
	/**
	 * Read by the handler to choose between user and role processing of the same ObjectSecurity
	 * lists.
	 */
	public boolean isUser()
	{
		return isUser;
	}
}
