/*
 * Carries the project tree from server setup to the client panel; the constructor starts it at
 * Tree.placeHolderTree, so getTree does not return null before setTree is called.
 */
package com.zalvorio.AddIns.Aurora;

import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectUISetupParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;

public class AuroraCapitalProjectUISetupParams implements CapitalProjectUISetupParams{
	private static final long serialVersionUID = 50000L;
	private Tree tree=null;
	public Tree getTree() {
		return tree;
	}

	public void setTree(Tree tree) {
		this.tree = tree;
	}
	
	public AuroraCapitalProjectUISetupParams(){
		this.tree= Tree.placeHolderTree;
	}
}
