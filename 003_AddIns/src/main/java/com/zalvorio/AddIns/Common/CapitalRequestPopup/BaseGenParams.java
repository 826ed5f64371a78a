/*
 * Holds the choices made in a capital project or request popup: the project element and name, at
 * most one tree node container per tree, at most one element item per element, and the attribute
 * descriptors. BaseCapitalProjectServer.updateElementItem reads all of these to build and save the
 * new project. The two maps have no setters, so callers fill the returned live maps directly.
 * TreeMap keys are ordered by their natural ordering, so Tree and Element keys must be comparable.
 */
package com.zalvorio.AddIns.Common.CapitalRequestPopup;

import com.zalvorio.AddIns.Common.CapitalPopupDescriptor;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectGenParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.Requests.RequestAdmin.RequestGenParams;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class BaseGenParams implements CapitalProjectGenParams,RequestGenParams
{
	private static final long serialVersionUID = 50000L;
	
	/**
	 * Defaults to false; nothing here sets it except the setter.
	 */
	private boolean initialized=false;

	/**
	 * Starts as the shared placeholder element rather than null.
	 */
	private Element projectElement=Element.placeHolderElement;
	private String projectName="";
	
	private TreeMap<Tree,TreeNodeContainer> treeNodes=new TreeMap<Tree,TreeNodeContainer>();
	private TreeMap<Element,ElementItem> elementItems=new TreeMap<Element,ElementItem>();
	private List<CapitalPopupDescriptor> descriptors=new ArrayList<CapitalPopupDescriptor>();	
	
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
	public String getProjectName()
	{
		return projectName;
	}
	public void setProjectName(String projectName)
	{
		this.projectName = projectName;
	}
	public TreeMap<Tree, TreeNodeContainer> getTreeNodes()
	{
		return treeNodes;
	}

	public TreeMap<Element, ElementItem> getElementItems()
	{
		return elementItems;
	}

	public List<CapitalPopupDescriptor> getDescriptors()
	{
		return descriptors;
	}
	public void setDescriptors(List<CapitalPopupDescriptor> descriptors)
	{
		this.descriptors = descriptors;
	}
	/**
	 * Scans the descriptors in list order and returns the first whose attribute id equals att, or
	 * null when none match or the list is empty.
	 */
	public CapitalPopupDescriptor getDescriptorByAttribute(String att)
	{
		for(CapitalPopupDescriptor popd:descriptors)
		{
			if(popd.getAttribute().getId().equals(att))
				return popd;
		}
		return null;
	}
}
