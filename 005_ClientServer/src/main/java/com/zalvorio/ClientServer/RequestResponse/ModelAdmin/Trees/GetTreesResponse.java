/*
 * Returns a TreeSet to the client, fixed at construction with no setter, and reports no error
 * under its fixed identifier.
 */
package com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Trees;

import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.TreeSet;
import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

public class GetTreesResponse implements Response, Serializable {
    private static final long serialVersionUID = 50000L;
    
    /**
     * Stored as given with no null check, so getTreeSet returns null if the constructor received
     * null.
     */
    private TreeSet treeSet;

    public GetTreesResponse(TreeSet treeSet) {
	this.treeSet = treeSet;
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
	return "GetTreesResponse";
    }

    public String toXML() {
	return "";
    }

    public boolean fromXML(String xml) {
	return false;
    }

    public TreeSet getTreeSet() {
	return treeSet;
    }
    
}
