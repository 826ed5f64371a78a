package com.zalvorio.ClientServer.RequestResponse;

import com.zalvorio.ClientServer.Interfaces.XMLConvert;

public interface Request extends XMLConvert
{
	/**
	 * The package prefix under which responder classes are found.
	 */
	public String baseLocationForResponder = "com.zalvorio.Server.Responders.";
	
	// Returns the name of the responder that will handle the request.  Contains the fully qualified class.
	public String getResponderClass();
	
	// Get RequestBatch.  This is set internally in addRequest method in RequestBatch
	public RequestBatch getRequestBatch();
	
	// Set RequestBatch
	public void setRequestBatch(RequestBatch rb);
	
	// Must have a valid session to process this request?
	public boolean  requireValidSession();
	
	// Must have a valid user to process this request?
	public boolean  requireValidUser();
	
	// Can override this method to provide major role requirements above that set in ServerConfiguration
	// Return -1 if no additional requirement
	public int getMajorRoleRequirement();
	
	// Application areas held by this request
	public int [] getApplicationAreas();
}
