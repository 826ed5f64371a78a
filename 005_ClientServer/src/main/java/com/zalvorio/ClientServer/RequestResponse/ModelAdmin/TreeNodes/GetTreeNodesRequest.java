/*
 * Asks the server for the nodes of one Tree, with a flag for whether elements come along and an
 * Element that may be given, and names the responder class that serves it. Unlike the single-node
 * requests, it declares role level 3 and lists five application areas rather than one. Every field
 * except the batch has a setter, so one instance can be changed and sent again. requestLock starts
 * true and stays so unless setRequestLock(false) is called before sending.
 */
package com.zalvorio.ClientServer.RequestResponse.ModelAdmin.TreeNodes;

import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

public class GetTreeNodesRequest implements Request, Serializable {

    private static final long serialVersionUID = 50000L;

    private Tree tree;
    private boolean withElements;
    private Element element;
    /**
     * Defaults to true; the constructor does not take it, so only setRequestLock changes it.
     */
    private boolean requestLock = true;
    private RequestBatch batch;

    public GetTreeNodesRequest(Tree tree, boolean withElements, Element element) {
	this.tree = tree;
	this.withElements = withElements;
	// Stored as given, with no null check on any of the three arguments.
	this.element = element;
    }

    @Override
    public String getResponderClass() {
	return "com.zalvorio.Server.Responders." + "ModelAdmin.TreeNodes.GetTreeNodesResponder";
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
	// Written out as literals; getApplicationArea returns 3, the first entry, but this array does
	// not call it, so changing one method leaves the other as it is.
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

    public Tree getTree() {
	return tree;
    }

    public void setTree(Tree tree) {
	this.tree = tree;
    }

    public boolean isWithElements() {
	return withElements;
    }

    public void setWithElements(boolean withElements) {
	this.withElements = withElements;
    }

    public Element getElement() {
	return element;
    }

    public void setElement(Element element) {
	this.element = element;
    }

    public boolean isRequestLock() {
	return requestLock;
    }

    public void setRequestLock(boolean requestLock) {
	this.requestLock = requestLock;
    }

}
