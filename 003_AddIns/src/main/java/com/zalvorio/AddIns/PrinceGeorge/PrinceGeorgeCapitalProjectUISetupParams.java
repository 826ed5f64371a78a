/*
 * Serializable carrier of the department tree and the related category and project-type elements,
 * which the project setup panel reads to fill its selectors.
 */
package com.zalvorio.AddIns.PrinceGeorge;

import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectUISetupParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;

public class PrinceGeorgeCapitalProjectUISetupParams implements CapitalProjectUISetupParams {

	private static final long serialVersionUID = 50000L;

	/**
	 * Every field starts at a shared placeholder instead of null, so getters called before a
	 * setter return that placeholder.
	 */
	private Tree tree = Tree.placeHolderTree;
	private Element relatedCategory = Element.placeHolderElement;
	private Element relatedProjectType = Element.placeHolderElement;

	public PrinceGeorgeCapitalProjectUISetupParams() {
	}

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
}
