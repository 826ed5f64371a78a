/*
 * Returns a WorkflowReportSet from the server to the client as a serializable Response. The set is
 * given at construction and read back through getWorkFlowReportSet.
 */
package com.zalvorio.ClientServer.RequestResponse.Workflow;

import com.zalvorio.ClientServer.Data.Operating.Workflow.WorkflowReportSet;
import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

/**
 * Response containing requested information 
 * 
 *
 */
public class GetWorkflowReportResponse implements Response, Serializable {
	private static final long serialVersionUID = 50000L;

    private WorkflowReportSet workFlowReportSet;
    
	public GetWorkflowReportResponse(WorkflowReportSet workFlowReportSet) {
		this.workFlowReportSet = workFlowReportSet;
	}
	
	@Override
	public String toString() {	
		return "";
	}

	@Override
	public boolean isError() {
		// Fixed at false, so this response never flags itself as an error, whatever the report set
		// holds, null included.
		return false;
	}

	@Override
	public String getIdentifier() {
		return "GetWorkflowReportResponse";
	}

	@Override
	public String toXML() {
		return "";
	}

	@Override
	public boolean fromXML(String FromXMLString) {
		return false;
	}

	public WorkflowReportSet getWorkFlowReportSet() {
		return workFlowReportSet;
	}


}
