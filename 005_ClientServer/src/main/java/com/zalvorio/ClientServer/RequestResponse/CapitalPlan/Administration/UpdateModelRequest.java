/*
 * Carries a ModelDataSet to the server for an update; the set is fixed in the constructor and read
 * with getModelDataSet. The batch is attached afterwards through setRequestBatch and stays null
 * until then. The access values (valid user, valid session, role 3, area 7) are constants, the
 * same as in the other requests of this package.
 */
package com.zalvorio.ClientServer.RequestResponse.CapitalPlan.Administration;

import com.zalvorio.ClientServer.Data.CapitalPlan.ModelDataSet;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

public class UpdateModelRequest implements Request, Serializable
{
	private static final long serialVersionUID = 50000L;

	private RequestBatch batch = null;
	private ModelDataSet modelDataSet = null;

	public UpdateModelRequest(ModelDataSet modelDataSet)
	{
		// The reference is kept, not copied, so later changes the caller makes to the same set
		// object are visible through getModelDataSet.
		this.modelDataSet = modelDataSet;
	}

	// ---------------------------------
	// Interface methods
	// ---------------------------------
	public String getResponderClass()
	{
		return "com.zalvorio.Server.Responders." +
			"CapitalPlan.Administration.UpdateModelResponder";
	}

	public RequestBatch getRequestBatch()
	{
		return batch;
	}

	public void setRequestBatch(RequestBatch batch)
	{
		this.batch = batch;
	}

	public boolean requireValidUser()
	{
		return true;
	}

	public boolean requireValidSession()
	{
		return true;
	}

	public int getMajorRoleRequirement()
	{
		return 3;
	}

	public int[] getApplicationAreas()
	{
		int[] results = {7};
		return results;
	}

	public String toXML()
	{
		return "";
	}

	public boolean fromXML(String sXML)
	{
		return false;
	}

	public ModelDataSet getModelDataSet()
	{
		return modelDataSet;
	}
}
