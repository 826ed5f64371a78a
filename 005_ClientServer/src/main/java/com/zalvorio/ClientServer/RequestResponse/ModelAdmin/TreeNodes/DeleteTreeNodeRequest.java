/*
 * Carries one TreeNode to the server as a delete request and names, as a fully qualified class
 * name string, the responder that should handle it. It declares that a valid session and a valid
 * user are required, role level 2 and the single application area 3. The batch field stays null
 * until setRequestBatch assigns it.
 */
package com.zalvorio.ClientServer.RequestResponse.ModelAdmin.TreeNodes;

import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

public class DeleteTreeNodeRequest implements Request, Serializable {

    private static final long serialVersionUID = 50000L;

    /**
     * Set only by the constructor and never replaced, since no setter exists, so the node sent is
     * fixed once the request is built.
     */
    private TreeNode treeNode;
    private RequestBatch batch;

    public DeleteTreeNodeRequest(TreeNode treeNode) {
	this.treeNode = treeNode;
    }

    @Override
    public String getResponderClass() {
	// Two literals joined into one fully qualified class name; no class lookup happens here.
	return "com.zalvorio.Server.Responders." + "ModelAdmin.TreeNodes.DeleteTreeNodeResponder";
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
	// Wraps the value from getApplicationArea, so the single entry follows any change made there.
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

    public TreeNode getTreeNode() {
	return treeNode;
    }
    
}
