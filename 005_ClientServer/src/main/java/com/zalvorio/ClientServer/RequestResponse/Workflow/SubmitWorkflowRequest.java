/*
 * Sends one WorkflowSubmission to the server and names the responder class that should handle it.
 * Apart from its payload and responder name, it declares the same session, user, role and area
 * requirements as GetWorkflowReportRequest. The enclosing batch is attached after construction.
 */
package com.zalvorio.ClientServer.RequestResponse.Workflow;

import com.zalvorio.ClientServer.Data.Operating.Workflow.WorkflowSubmission;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

/**
 * Request to submit a workflow submission
 * 
 *
 */
public class SubmitWorkflowRequest implements Request, Serializable {
    private static final long serialVersionUID = 50000L;

    /**
     * Null until setRequestBatch attaches the enclosing batch.
     */
    private RequestBatch batch;

    private WorkflowSubmission submission;
    
    public SubmitWorkflowRequest(WorkflowSubmission submission) {
      this.submission = submission;
    }

    @Override
    public String getResponderClass() {
        // The prefix and the class part are joined into one fully qualified class name, so
        // changing either half changes the responder this request points to.
        return "com.zalvorio.Server.Responders." + "Workflow.SubmitWorkflowResponder";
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

	public WorkflowSubmission getSubmission() {
		return submission;
	}

}
