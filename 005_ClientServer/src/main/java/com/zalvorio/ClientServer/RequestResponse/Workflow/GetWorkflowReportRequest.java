/*
 * Asks the server for a workflow report covering one WorkflowContext and one WorkflowRouting, both
 * set at construction. It names its server responder by class name, requires a valid session and
 * user, and states the role level and application areas the request demands. The batch it belongs
 * to is attached afterwards through setRequestBatch.
 */
package com.zalvorio.ClientServer.RequestResponse.Workflow;

import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowContext;
import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowRouting;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

/**
 * Request to get a workflow report for the given WorkflowContext and WorkflowRouting
 * 
 *
 */
public class GetWorkflowReportRequest implements Request, Serializable {
    private static final long serialVersionUID = 50000L;

    /**
     * Stays null until setRequestBatch is called, since the constructor does not set it.
     */
    private RequestBatch batch;

    private WorkflowContext context;
    private WorkflowRouting routing;
    
    public GetWorkflowReportRequest(WorkflowContext context, WorkflowRouting routing) {
        this.context = context;
        this.routing = routing;
    }

    @Override
    public String getResponderClass() {
        return "com.zalvorio.Server.Responders." + "Workflow.GetWorkflowReportResponder";
    }

    @Override
    public RequestBatch getRequestBatch() {
        return batch;
    }

    @Override
    public void setRequestBatch(RequestBatch batch) {
        this.batch = batch;
    }

    @Override
    public boolean requireValidSession() {
        return true;
    }

    @Override
    public boolean requireValidUser() {
        return true;
    }

    @Override
    public int getMajorRoleRequirement() {
        return 3;
    }

    @Override
    public int[] getApplicationAreas() {
    	// A new three-element array is built on each call, so a caller that changes the returned
    	// array affects no later call.
    	int[] areas = new int[3];
    	areas[0] = 4;
    	areas[1] = 7;
    	areas[2] = 10;
      return areas;
    }

	@Override
	public String toXML() {
		return "";
	}

	@Override
	public boolean fromXML(String FromXMLString) {		
		return false;
	}

	public WorkflowContext getContext() {
		return context;
	}

	public WorkflowRouting getRouting() {
		return routing;
	}
	
}
