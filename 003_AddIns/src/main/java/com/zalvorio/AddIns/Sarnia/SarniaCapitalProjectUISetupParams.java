/*
 * Carries the department tree that the server loads to the client panel of the capital project
 * dialog.
 */
package com.zalvorio.AddIns.Sarnia;

import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectUISetupParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;

public class SarniaCapitalProjectUISetupParams implements CapitalProjectUISetupParams {

	private static final long serialVersionUID = 50000L;

	/**
	 * Starts as the placeholder tree until the server sets the loaded one.
	 */
	private Tree tree = Tree.placeHolderTree;
	
	public SarniaCapitalProjectUISetupParams() {
		
	}

	public Tree getTree() {
		return tree;
	}

	public void setTree(Tree tree) {
		this.tree = tree;
	}
	
}
