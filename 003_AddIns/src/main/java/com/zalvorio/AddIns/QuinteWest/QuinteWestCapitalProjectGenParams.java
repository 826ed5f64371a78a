/*
 * Holds the choices made in the capital project dialog: project element, name, department node,
 * project type, funding availability and the legislated flag. The UI fills it and the server reads
 * it to create the project. Every field starts at a placeholder or default value until a setter
 * replaces it.
 */
package com.zalvorio.AddIns.QuinteWest;

import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectGenParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;

public class QuinteWestCapitalProjectGenParams implements CapitalProjectGenParams {

	private static final long serialVersionUID = 50000L;	
	
	/**
	 * The placeholder defaults keep getters from returning null before the dialog has set them,
	 * unless a setter is given null.
	 */
	private Element projectElement = Element.placeHolderElement;
	private String projectName = "";
	/**
	 * The server reads this node's id and refuses to create a project unless that id is exactly
	 * four characters long.
	 */
	private TreeNodeContainer department = new TreeNodeContainer(TreeNode.placeHolderTreeNode);
	/**
	 * The project type and funding availability items are added as element-item relationships of
	 * the generated project.
	 */
	private ElementItem projectType = ElementItem.getPlaceHolder();
	private ElementItem fundingAvailability = ElementItem.getPlaceHolder();
	/**
	 * Saved on the new project as the yes/no value of attribute "06".
	 */
	private boolean legislated = false;
	/**
	 * The UI sets this to true the first time its panel is built.
	 */
	private boolean initialized = false;
	
	public Element getProjectElement() {
		return projectElement;
	}

	public void setProjectElement(Element projectElement) {
		this.projectElement = projectElement;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public TreeNodeContainer getDepartment() {
		return department;
	}

	public void setDepartment(TreeNodeContainer department) {
		this.department = department;
	}

	public ElementItem getProjectType() {
		return projectType;
	}

	public void setProjectType(ElementItem projectType) {
		this.projectType = projectType;
	}

	public ElementItem getFundingAvailability() {
		return fundingAvailability;
	}

	public void setFundingAvailability(ElementItem fundingAvailability) {
		this.fundingAvailability = fundingAvailability;
	}

	public boolean isLegislated() {
		return legislated;
	}

	public void setLegislated(boolean legislated) {
		this.legislated = legislated;
	}

	public boolean isInitialized() {
		return initialized;
	}

	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}

}
