/*
 * Carries what the capital-project form needs to build its inputs: a tree for the service-level
 * selector and five elements whose items fill the project type, reference, department, GL object
 * and GL department combo boxes. It holds plain getters and setters with no validation.
 */
package com.zalvorio.AddIns.Lambton;

import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectUISetupParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;

public class LambtonCapitalProjectUISetupParams implements CapitalProjectUISetupParams {
	private static final long serialVersionUID = 50000L;
	/**
	 * Each field starts as a shared placeholder rather than null, so an unset getter returns that
	 * placeholder object instead of null.
	 */
	private Tree tree = Tree.placeHolderTree;
	private Element projectType = Element.placeHolderElement;
	private Element projectRef = Element.placeHolderElement;
	private Element department = Element.placeHolderElement;
	private Element expenseObject = Element.placeHolderElement;
	private Element gldepartment = Element.placeHolderElement;

	public Tree getTree() {
		return tree;
	}

	public void setTree(Tree tree) {
		this.tree = tree;
	}

	public Element getProjectType() {
		return projectType;
	}

	public void setProjectType(Element projectType) {
		this.projectType = projectType;
	}

	public Element getProjectRef() {
		return projectRef;
	}

	public void setProjectRef(Element projectRef) {
		this.projectRef = projectRef;
	}

	public Element getDepartment() {
		return department;
	}

	public void setDepartment(Element department) {
		this.department = department;
	}

	public Element getExpenseObject() {
		return expenseObject;
	}

	public void setExpenseObject(Element expenseObject) {
		this.expenseObject = expenseObject;
	}

	public Element getGldepartment() {
		return gldepartment;
	}

	public void setGldepartment(Element gldepartment) {
		this.gldepartment = gldepartment;
	}

}
