/*
 * Sends one Tree to the server for update and names, as a fully qualified class name string, the
 * responder that handles it. It declares a valid session and user, role level 2 and the single
 * area 3. The batch is null until setRequestBatch assigns it.
 */
package com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Trees;

import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

public class UpdateTreeRequest implements Request, Serializable {

    private static final long serialVersionUID = 50000L;

    /**
     * Set only by the constructor, since no setter exists, and read back through getTree.
     */
    private Tree tree;
    private RequestBatch batch;

    public UpdateTreeRequest(Tree tree) {
	this.tree = tree;
    }

    @Override
    public String getResponderClass() {
	return "com.zalvorio.Server.Responders." + "ModelAdmin.Trees.UpdateTreeResponder";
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
	return 2;
    }

    @Override
    public int[] getApplicationAreas() {
	// Single entry taken from getApplicationArea, so the two never differ.
	return new int[]{getApplicationArea()};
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

    public Tree getTree() {
	return tree;
    }

    
}
