/*
 * Passes a CapitalProjectReportInfoLoadParams object to the handler named in getResponderClass.
 * The params are set in the constructor and read with getParams, and the batch is attached
 * afterwards through setRequestBatch. The access rules are constants: a valid user and session,
 * role value 3 and the single area 7.
 */
package com.zalvorio.ClientServer.RequestResponse.CapitalPlan.Reporting;

import com.zalvorio.ClientServer.Data.CapitalPlan.Reporting.CapitalProjectReportInfoLoadParams;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

public class GetProjectReportingSetRequest implements Request, Serializable {
	private static final long serialVersionUID = 50000L;

	private RequestBatch batch = null;
	/**
	 * Held by reference without copying, so later changes to the same params object are seen
	 * through getParams.
	 */
	private CapitalProjectReportInfoLoadParams params = null;

	public GetProjectReportingSetRequest(CapitalProjectReportInfoLoadParams params) {
		this.params = params;
	}
	// ---------------------------------
	// Interface methods
	// ---------------------------------
	public String getResponderClass()
	{
		return "com.zalvorio.Server.Responders." +
			"CapitalPlan.Reporting.GetProjectReportingSetResponder";
	}

	public RequestBatch getRequestBatch() {
		return batch;
	}

	public void setRequestBatch(RequestBatch batch) {
		this.batch = batch;
	}

	public boolean requireValidUser() {
		return true;
	}

	public boolean requireValidSession() {
		return true;
	}

	public int getMajorRoleRequirement() {
		return 3;
	}

	public int[] getApplicationAreas() {
		// The array literal creates a new array on each call.
		int[] results = {7};
		return results;
	}

	public String toXML() {
		return "";
	}

	public boolean fromXML(String sXML) {
		return false;
	}
	public CapitalProjectReportInfoLoadParams getParams() {
		return params;
	}
}
