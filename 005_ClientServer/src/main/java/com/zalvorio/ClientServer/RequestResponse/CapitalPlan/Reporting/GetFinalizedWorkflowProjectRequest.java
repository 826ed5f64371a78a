/*
 * Sends a WorkflowContext to the handler named in getResponderClass. The constructor stores the
 * context and getContext returns it. The batch field is filled later by setRequestBatch. Unlike
 * the other requests here, getApplicationAreas lists two areas rather than one.
 */
package com.zalvorio.ClientServer.RequestResponse.CapitalPlan.Reporting;

import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowContext;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

public class GetFinalizedWorkflowProjectRequest implements Request, Serializable{
	private static final long serialVersionUID = 50000L;

	private RequestBatch batch = null;
	private WorkflowContext context = null;

	public GetFinalizedWorkflowProjectRequest(WorkflowContext context) {
		this.context = context;
	}
	// ---------------------------------
	// Interface methods
	// ---------------------------------
	public String getResponderClass()
	{
		return "com.zalvorio.Server.Responders." +
			"CapitalPlan.Reporting.GetFinalizedWorkflowProjectResponder";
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
		// Holds two entries, 7 then 10, in a new array on every call, so a caller that iterates
		// the result sees both.
		int[] results = {7,
			10};
		return results;
	}

	public String toXML() {
		return "";
	}

	public boolean fromXML(String sXML) {
		return false;
	}
	public WorkflowContext getContext() {
		return context;
	}
}
