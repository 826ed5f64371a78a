/*
 * Serializable setup parameters that carry the department tree and the three elements whose items
 * fill the category, project type and project manager lists in HaldimandCapitalProjectUI.
 */
package com.zalvorio.AddIns.Haldimand;

import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectUISetupParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;

public class HaldimandCapitalProjectUISetupParams implements CapitalProjectUISetupParams {
	
	private static final long serialVersionUID = 50000L;

	/**
	 * Each field starts as the library's placeholder tree or element. A getter returns that
	 * placeholder, not null, until its setter is called.
	 */
	private Tree tree = Tree.placeHolderTree;
	private Element relatedCategory = Element.placeHolderElement;
	private Element relatedProjectType = Element.placeHolderElement;
	private Element relatedProjectManager = Element.placeHolderElement;
	
	public Tree getTree() {
		return tree;
	}
	
	public void setTree(Tree tree) {
		this.tree = tree;
	}
	
	public Element getRelatedCategory() {
		return relatedCategory;
	}

	public void setRelatedCategory(Element relatedCategory) {
		this.relatedCategory = relatedCategory;
	}
	
	public Element getRelatedProjectType() {
		return relatedProjectType;
	}

	public void setRelatedProjectType(Element relatedProjectType) {
		this.relatedProjectType = relatedProjectType;
	}
	
	public Element getRelatedProjectManager() {
		return relatedProjectManager;
	}

	public void setRelatedProjectManager(Element relatedProjectManager) {
		this.relatedProjectManager = relatedProjectManager;
	}
}
