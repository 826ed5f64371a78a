/*
 * Holds the inputs for generating a plan request: the target element, a description, a department
 * node, a driver item, a type item and a year node. Every field starts as a placeholder rather
 * than null. Values pass through plain getters and setters without any checks, so a null stored by
 * a caller is returned as is.
 */
package com.zalvorio.AddIns.Demo;

import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;
import com.zalvorio.ClientServer.Data.Requests.RequestAdmin.RequestGenParams;

public class DemoPlanRequestGenParams implements RequestGenParams
{

	private static final long serialVersionUID = 50000L;

	private Element projectElement = Element.placeHolderElement;
	public Element getProjectElement()
	  {
	    return projectElement;
	  }

	public void setProjectElement(Element projectElement)
	  {
	    this.projectElement = projectElement;
	  }

	private String projectName = "";
	public String getProjectName()
	{
		return projectName;
	}

	public void setProjectName(String projectName)
	{
		this.projectName = projectName;
	}

	/**
	 * Division and year are both tree node containers that default to the shared placeholder node,
	 * so a caller can tell an unset value by comparing the node with TreeNode.placeHolderTreeNode.
	 */
	private TreeNodeContainer division = new TreeNodeContainer(TreeNode.placeHolderTreeNode);
	public TreeNodeContainer getDivision()
	  {
	    return division;
	  }

	public void setDivision(TreeNodeContainer division)
	  {
	    this.division = division;
	  }



	/**
	 * Driver and type default to the shared placeholder item, so an unset value can be recognised
	 * by comparing with ElementItem.getPlaceHolder(), as the capital project server does for its
	 * linked items.
	 */
	private ElementItem requestDriver = ElementItem.getPlaceHolder();
	public ElementItem getRequestDriver()
	{
		return requestDriver;
	}

	public void setRequestDriver(ElementItem requestDriver)
	{
		this.requestDriver = requestDriver;
	}

	private ElementItem requestType = ElementItem.getPlaceHolder();
	public ElementItem getRequestType()
	{
		return requestType;
	}

	public void setRequestType(ElementItem requestType)
	{
		this.requestType = requestType;
	}


	private TreeNodeContainer year = new TreeNodeContainer(TreeNode.placeHolderTreeNode);
	public TreeNodeContainer getYear()
	  {
	    return year;
	  }

	public void setYear(TreeNodeContainer year)
	  {
	    this.year = year;
	  }

	/**
	 * A plain flag with no effect on the other fields; it starts false and changes only through
	 * its setter.
	 */
	private boolean initialized = false;

	public boolean isInitialized() {
		return initialized;
	}

	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}

}
