/*
 * Wraps the ModelDataSet produced for a load so it can be returned as one serializable object. The
 * set is fixed at construction and read back through getModelDataSet. Every other interface method
 * returns a constant that does not depend on that set.
 */
package com.zalvorio.ClientServer.RequestResponse.CapitalPlan.Administration;

import com.zalvorio.ClientServer.Data.CapitalPlan.ModelDataSet;
import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

public class LoadModelResponse implements Response, Serializable
{
	private static final long serialVersionUID = 50000L;

	private ModelDataSet modelDataSet = null;

	public LoadModelResponse(ModelDataSet modelDataSet)
	{
		// Keeps the caller's reference as passed, with no copy and no null check.
		this.modelDataSet = modelDataSet;
	}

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
		return "LoadModelResponse";
	}

	public boolean isError()
	{
		return false;
	}

	public ModelDataSet getModelDataSet()
	{
		return modelDataSet;
	}
}
