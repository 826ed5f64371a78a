/*
 * Returns to the client the CellKey values that a workflow submission affected, as a serializable
 * Response whose vector is fixed at construction.
 */
package com.zalvorio.ClientServer.RequestResponse.Workflow;

import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;
import java.util.Vector;

/**
 * Response after submitting a workflow item, holding the affected cell keys
 * 
 *
 */
public class SubmitWorkflowResponse implements Response, Serializable {
	private static final long serialVersionUID = 50000L;
	
	private Vector<CellKey> cellKeys;
	
    public SubmitWorkflowResponse(Vector<CellKey> cellKeys) {
    	this.cellKeys = cellKeys;
    }
    
	@Override
	public String toString() {	
		return "";
	}

	@Override
	public boolean isError() {
		// Always false, so an empty or null vector still does not mark an error.
		return false;
	}

	@Override
	public String getIdentifier() {
		return "SubmitWorkflowResponse";
	}

	@Override
	public String toXML() {
		return "";
	}

	@Override
	public boolean fromXML(String FromXMLString) {
		return false;
	}

	public Vector<CellKey> getCellKeys() {
		// The stored Vector itself is returned, so changes made through it show in this response.
		return cellKeys;
	}

}
