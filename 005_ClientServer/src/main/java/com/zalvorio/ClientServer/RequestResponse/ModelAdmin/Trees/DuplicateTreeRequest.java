/*
 * Pairs a source Tree with a new Tree and sends both to the server under the responder class named
 * in getResponderClass. It declares a valid session and user, role level 2 and the single area 3.
 * The batch is null until setRequestBatch is called.
 */
package com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Trees;

import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

public class DuplicateTreeRequest implements Request, Serializable {

    private static final long serialVersionUID = 50000L;

    /**
     * Passed first to the constructor; swapping the two arguments swaps the roles of the trees
     * with no check.
     */
    private Tree sourceTree;
    /**
     * Neither tree has a setter, so both are fixed once the request is built.
     */
    private Tree newTree;
    private RequestBatch batch;

    public DuplicateTreeRequest(Tree sourceTree, Tree newTree) {
	this.sourceTree = sourceTree;
	this.newTree = newTree;
    }

    @Override
    public String getResponderClass() {
	return "com.zalvorio.Server.Responders." + "ModelAdmin.Trees.DuplicateTreeResponder";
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

    public Tree getSourceTree() {
	return sourceTree;
    }

    public Tree getNewTree() {
	return newTree;
    }

}
