/*
 * Carries, from the server to the client dialog, the department tree already pruned to the user's
 * roles. It also carries the project type and funding availability elements with their items
 * loaded, and the tree level at which departments may be chosen. Each field holds a placeholder or
 * -1 until the server sets it.
 */
package com.zalvorio.AddIns.QuinteWest;

import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectUISetupParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;

public class QuinteWestCapitalProjectUISetupParams implements CapitalProjectUISetupParams {

	/**
	 * The server has already removed the department nodes the user's roles do not cover, unless
	 * the user holds an "Unlimited" role.
	 */
	private Tree departments = Tree.placeHolderTree;
	private Element projectTypes = Element.placeHolderElement;
	private Element fundingAvailability = Element.placeHolderElement;
	/**
	 * This is -1 when no tree level description contains "department"; the UI passes it to the
	 * department selector as the only selectable level.
	 */
	private int treeSelectionLevel = -1;
	
	public QuinteWestCapitalProjectUISetupParams() {
	}

	public Element getProjectTypes() {
		return projectTypes;
	}

	public void setProjectTypes(Element projectTypes) {
		this.projectTypes = projectTypes;
	}

	public Element getFundingAvailability() {
		return fundingAvailability;
	}

	public void setFundingAvailability(Element fundingAvailability) {
		this.fundingAvailability = fundingAvailability;
	}

	public Tree getDepartments() {
		return departments;
	}

	public void setDepartments(Tree departments) {
		this.departments = departments;
	}

	public int getTreeSelectionLevel() {
		return treeSelectionLevel;
	}

	public void setTreeSelectionLevel(int treeSelectionLevel) {
		this.treeSelectionLevel = treeSelectionLevel;
	}
}
