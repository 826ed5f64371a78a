/*
 * Holds the inputs for generating a Grimsby capital project: the project element, the entered
 * name, the chosen department node and an initialized flag. Fields start as placeholders or empty
 * values, not null. GrimsbyCapitalProjectServer reads the element, name and department through the
 * getters.
 */
package com.zalvorio.AddIns.Grimsby;

import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectGenParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;

public class GrimsbyCapitalProjectGenParams implements CapitalProjectGenParams
{
	private static final long serialVersionUID = 50000;
	
	private Element projectElement = Element.placeHolderElement;
	private String projectName = "";
	/**
	 * The server takes this container's parent as the fund node and returns null when there is
	 * none.
	 */
	private TreeNodeContainer department = new TreeNodeContainer(TreeNode.placeHolderTreeNode);
	private boolean initialized = false;
	
	public GrimsbyCapitalProjectGenParams()
	{
		super();

	}

	public String getProjectName()
	{
		return projectName;
	}
	public void setProjectName(String projectName)
	{
		this.projectName = projectName;
	}
	public boolean isInitialized()
	{
		return initialized;
	}
	public void setInitialized(boolean initialized)
	{
		this.initialized = initialized;
	}
	
	public Element getProjectElement()
	{
		return projectElement;
	}

	public void setProjectElement(Element projectElement)
	{
		this.projectElement = projectElement;
	}

	public TreeNodeContainer getDepartment()
	{
		return department;
	}

	public void setDepartment(TreeNodeContainer department)
	{
		this.department = department;
	}
}
