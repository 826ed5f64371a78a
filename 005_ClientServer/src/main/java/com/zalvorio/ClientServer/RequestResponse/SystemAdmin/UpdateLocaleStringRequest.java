/*
 * Carries one LocaleString to the server to update the locale strings table, routed to
 * UpdateLocaleStringResponder by the name in getResponderClass. The locale string is fixed by the
 * constructor and read back with getLocaleString. A valid session and user are required, with
 * major role 0. getApplicationAreas wraps getApplicationArea, so the request reports the single
 * area 1, and the batch is null until setRequestBatch runs or the public field is set.
 */
package com.zalvorio.ClientServer.RequestResponse.SystemAdmin;

import com.zalvorio.ClientServer.Data.Locale.LocaleString;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

/**
 * A user wishes to update the system LocaleStrings table.
 *
 */
public class UpdateLocaleStringRequest implements Request, Serializable 
{
	private static final long serialVersionUID = 50000L;
	
	private LocaleString localeString;
	
	public RequestBatch batch;
	
	public UpdateLocaleStringRequest(LocaleString localeString)
	{
		this.localeString = localeString;
	}
	
	public LocaleString getLocaleString()
	{
		return this.localeString;
	}
	
	@Override
	public String getResponderClass() 
	{
		return "com.zalvorio.Server.Responders." + "SystemAdmin" + ".UpdateLocaleStringResponder";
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
