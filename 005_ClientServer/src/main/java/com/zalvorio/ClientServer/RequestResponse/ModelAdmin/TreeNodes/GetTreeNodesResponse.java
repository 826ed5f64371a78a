/*
 * Returns a Tree to the client, the one given to the constructor or later set through setTree,
 * under a fixed identifier, and reports no error.
 */
package com.zalvorio.ClientServer.RequestResponse.ModelAdmin.TreeNodes;

import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

public class GetTreeNodesResponse implements Response, Serializable {

    private static final long serialVersionUID = 50000L;

    /**
     * Holds whatever the constructor or setTree received, null included, with no check.
     */
    private Tree tree;

    public GetTreeNodesResponse(Tree tree) {
	this.tree = tree;
    }

    @Override
    public String toString() {
	return "";
    }

    @Override
    public boolean isError() {
	return false;
    }

    @Override
    public String getIdentifier() {
	return "GetTreeNodesResponse";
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
    
}
