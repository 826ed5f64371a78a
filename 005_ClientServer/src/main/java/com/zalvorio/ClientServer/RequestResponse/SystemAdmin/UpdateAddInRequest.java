/*
 * Sends one AddIn to the server to update the add-ins table, routed by name to the
 * UpdateAddInResponder class. It requires a valid session and user and major role 0. The AddIn is
 * fixed by the constructor and read back through getAddIn, and the batch stays null until
 * setRequestBatch runs or the public field is set.
 */
package com.zalvorio.ClientServer.RequestResponse.SystemAdmin;

import com.zalvorio.ClientServer.Data.SystemAdmin.AddIn;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

/**
 * A user wishes to update the system addIns table.
 *
 */
public class UpdateAddInRequest implements Request, Serializable
{
	private static final long serialVersionUID = 50000L;
	
	private AddIn addIn;
	
	public RequestBatch batch;
	
	public UpdateAddInRequest(AddIn addIn)
	{
		this.addIn = addIn;
	}
	
	public AddIn getAddIn()
	{
		return this.addIn;
	}
	
	@Override
	public String getResponderClass() 
	{
		return "com.zalvorio.Server.Responders." + "SystemAdmin" + ".UpdateAddInResponder";
	}

	@Override
	public RequestBatch getRequestBatch() 
	{
		return this.batch;
	}

	@Override
	public void setRequestBatch(RequestBatch requestBatch) 
	{
		this.batch = requestBatch;
	}

	@Override
	public boolean requireValidSession() 
	{
		return true;
	}

	@Override
	public boolean requireValidUser() 
	{
		return true;
	}

	@Override
	public int getMajorRoleRequirement() 
	{
		return 0;
	}
	
	public int getApplicationArea() 
	{
		return 1;
	}

	@Override
	public int[] getApplicationAreas() 
	{
		// Building the array from getApplicationArea keeps the two in step: it returns 1, so this
		// yields {1}, and a subclass overriding getApplicationArea changes this result too.
		return new int[]{ this.getApplicationArea() };
	}

	@Override
	public String toXML()
	{
		return "";
	}

	@Override
	public boolean fromXML(String xml)
	{
		return false;
	}

}
