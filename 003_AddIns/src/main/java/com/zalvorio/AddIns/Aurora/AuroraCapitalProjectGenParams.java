/*
 * Holds the inputs for generating one capital project: the project element whose existing items
 * are checked, the name used as the new item's description, the chosen program tree node, and an
 * initialized flag. The constructor replaces every null default with a placeholder element, an
 * empty name and a container around the placeholder tree node, so the getters return usable
 * objects before a UI fills them in.
 */
package com.zalvorio.AddIns.Aurora;

import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectGenParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;

public class AuroraCapitalProjectGenParams implements CapitalProjectGenParams{
	private static final long serialVersionUID = 50000L;
	private Element projectElement = null;
	private String projectName=null;
	private TreeNodeContainer program=null;
	private boolean initialized=false;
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
	public AuroraCapitalProjectGenParams() {
		super();
		this.projectElement = Element.placeHolderElement;
		this.projectName="";
		program = new TreeNodeContainer(TreeNode.placeHolderTreeNode);
		this.initialized=false;		
	}
	public Element getProjectElement() {
		return projectElement;
	}
	public void setProjectElement(Element projectElement) {
		this.projectElement = projectElement;
	}
	
	public TreeNodeContainer getProgram() {
		return program;
	}
	/**
	 * Writes the program field, so getProgram returns the container passed here.
	 */
	public void setFunction(TreeNodeContainer function) {
		this.program = function;
	}
}
