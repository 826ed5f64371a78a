/*
 * Requests trees from the server without naming any, so it has only the default constructor.
 * requestLocks starts true, and setRequestLocks can turn it off before sending. Like the node
 * listing request, it declares role level 3 and five application areas rather than one.
 */
package com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Trees;

import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

public class GetTreesRequest implements Request, Serializable {

    private static final long serialVersionUID = 50000L;
    
    /**
     * The only setting this request carries besides the batch; the default is true unless changed.
     */
    private boolean requestLocks = true;
    private RequestBatch batch;

    @Override
    public String getResponderClass() {
	return "com.zalvorio.Server.Responders." + "ModelAdmin.Trees.GetTreesResponder";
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
	// Written out as literals; getApplicationArea returns 3, the first entry, but is not called
	// here.
	return new int[]{3,
		    6,
		    4,
		    7,
		    10};
    }

    public int getApplicationArea() {
	return 3;
    }

    public String toXML() {
	return "";
    }

    public boolean fromXML(String xml) {
	return false;
    }

    public boolean isRequestLocks() {
	return requestLocks;
    }

    public void setRequestLocks(boolean requestLocks) {
	this.requestLocks = requestLocks;
    }
    
}
