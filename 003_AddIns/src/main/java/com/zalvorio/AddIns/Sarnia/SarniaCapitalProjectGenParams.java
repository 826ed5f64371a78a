/*
 * Carries the inputs for creating one capital project from the client to the server: the project
 * element whose items are numbered, the description typed for the project, and the chosen
 * department node, plus a flag marking it as set up. The UI fills it and the server reads it when
 * it builds the new element item.
 */
package com.zalvorio.AddIns.Sarnia;

import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectGenParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;

public class SarniaCapitalProjectGenParams implements CapitalProjectGenParams {

	private static final long serialVersionUID = 50000L;

	/**
	 * Starts as the placeholder element until the UI sets the real project element.
	 */
	private Element projectElement = Element.placeHolderElement;

	private String projectName = "";
	private TreeNodeContainer department = new TreeNodeContainer(TreeNode.placeHolderTreeNode);

	private boolean initialized = false;
	
	public SarniaCapitalProjectGenParams() {
		
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public boolean isInitialized() {
		return initialized;
	}

	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}

	public Element getProjectElement() {
		return projectElement;
	}

	public void setProjectElement(Element projectElement) {
		this.projectElement = projectElement;
	}

	public TreeNodeContainer getDepartment() {
		return department;
	}

	public void setDepartment(TreeNodeContainer department) {
		this.department = department;
	}

}
