/*
 * Returns one Element to the caller, holding it by reference exactly as the constructor received
 * it, including null.
 */
package com.zalvorio.ClientServer.RequestResponse.Requests.Reporting;

import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

public class GetRequestReportingSetResponse implements Response, Serializable
{
	/**
	 * The same value, 50000L, appears in these classes; Java serialization rejects a stream whose
	 * recorded value differs, so changing it stops older instances from being read.
	 */
	private static final long serialVersionUID = 50000L;
	private Element element;

	
	public GetRequestReportingSetResponse(Element element)
	{
		this.element = element;
	}

	
	
	@Override
	public String toString()
	{
		return "";
	}
	@Override
	public boolean isError()
	{
		return false;
	}
	@Override
	public String getIdentifier()
	{
		return "GetRequestReportingSetResponse";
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
	
	
	
	public Element getElement()
	{
		return this.element;
	}
}
