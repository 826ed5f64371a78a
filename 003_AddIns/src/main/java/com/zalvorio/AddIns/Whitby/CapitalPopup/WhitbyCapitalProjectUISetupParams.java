/*
 * Carries the Whitby setup data for the capital project popup: a map from asset-category tree
 * nodes to the parent projects that may be chosen under each category. WhitbyCapitalProjectUI
 * reads it to filter its parent-project combo box.
 */
package com.zalvorio.AddIns.Whitby.CapitalPopup;

import com.zalvorio.AddIns.Common.CapitalRequestPopup.BaseUISetupParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;

import java.util.List;
import java.util.TreeMap;

public class WhitbyCapitalProjectUISetupParams extends BaseUISetupParams {
    private static long serialVersionUID = 50000L;
    
    /**
     * Keys are ordered and matched by TreeNode's natural ordering; a category that has no entry
     * offers only the blank row.
     */
    private TreeMap<TreeNode, List<ElementItem>> assetCatsToParentProjects = new TreeMap<TreeNode, List<ElementItem>>();

	public TreeMap<TreeNode, List<ElementItem>> getAssetCatsToParentProjects() {
		return assetCatsToParentProjects;
	}

	/**
	 * Stores the given map itself, so later changes the caller makes to it are seen by the UI.
	 */
	public void setAssetCatsToParentProjects(TreeMap<TreeNode, List<ElementItem>> assetCatsToParentProjects) {
		this.assetCatsToParentProjects = assetCatsToParentProjects;
	}
}
