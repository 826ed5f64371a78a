/*
 * Carries what the capital project setup panel needs to build its fields: a tree for the asset
 * sub-category selector, four elements whose items fill the growth, project driver and year
 * combos, a list of business units, and an attribute whose lower and upper limits bound the
 * useful-life spinner. The constructor gives the tree, the four elements and the attribute
 * placeholder values. businessUnits has no default and stays null until setBusinessUnits is
 * called. Setters and getters store and return references as given.
 */
package com.zalvorio.AddIns.Oakville;

import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Attribute;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectUISetupParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;

import java.util.List;

/**
 * The Capital Plan 2-d party project setup parameters class.  This
 * is essentially a data transfer object handed to the project UI.
 */
public class OakvilleCapitalProjectUISetupParams implements CapitalProjectUISetupParams {
	
	/**
	 * Fixed serialization version for this class.
	 */
	private static final long serialVersionUID = 50000;
	
	private Tree tree;
	private Element growth;
	private Element projectDriver;
	private Element initYear;
	private Element completeYear;
	/**
	 * No default value: this stays null until setBusinessUnits is called.
	 */
	private List<TreeNodeContainer> businessUnits;
	private Attribute lifeAttribute;
	
	public OakvilleCapitalProjectUISetupParams () {
		tree = Tree.placeHolderTree;
		growth = Element.placeHolderElement;
		projectDriver = Element.placeHolderElement;
		initYear = Element.placeHolderElement;
		completeYear = Element.placeHolderElement;
		// An Attribute built from an empty string is the default; the panel reads its lower and
		// upper limits for the spinner.
		lifeAttribute = new Attribute("");
	}
	
	public Tree getTree() {
		return tree;
	}
	
	public void setTree(Tree tree) {
		this.tree = tree;
	}
	
	public Element getGrowth() {
		return growth;
	}
	
	public void setGrowth(Element growth) {
		this.growth = growth;
	}
	
	public Element getInitYear() {
		return initYear;
	}
	
	public void setInitYear(Element initYear) {
		this.initYear = initYear;
	}
	
	public Element getCompleteYear() {
		return completeYear;
	}
	
	public void setCompleteYear(Element completeYear) {
		this.completeYear = completeYear;
	}
	
	public List<TreeNodeContainer> getBusinessUnits() {
		return businessUnits;
	}
	
	public void setBusinessUnits(List<TreeNodeContainer> businessUnits) {
		this.businessUnits = businessUnits;
	}
	
	public Attribute getLifeAttribute() {
		return lifeAttribute;
	}
	
	public void setLifeAttribute(Attribute lifeAttribute) {
		this.lifeAttribute = lifeAttribute;
	}
	
	public Element getProjectDriver() {
		return projectDriver;
	}
	
	public void setProjectDriver(Element projectDriver) {
		this.projectDriver = projectDriver;
	}
	
}
