/*
 * Acknowledges an update with no data at all. The class has no fields besides serialVersionUID, so
 * receiving an instance is the whole result, and isError never reports a failure.
 */
package com.zalvorio.ClientServer.RequestResponse.CapitalPlan.Administration;

import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

public class UpdateModelResponse implements Response, Serializable
{
	/**
	 * Must stay unchanged while serialized instances are exchanged, because Java serialization
	 * rejects a stream whose value differs.
	 */
	private static final long serialVersionUID = 50000L;

	// ------------------------------------
	// Interface methods
	// ------------------------------------
	public String toString()
	{
		return "";
	}

	public String toXML()
	{
		return "";
	}

	public boolean fromXML(String sXML)
	{
		return false;
	}

	public String getIdentifier()
	{
		return "UpdateModelResponse";
	}

	public boolean isError()
	{
		return false;
	}
}
