/*
 * Holds the choices collected for generating one capital project: the target project element, the
 * project name, one chosen tree node per tree, one chosen element item per element, and the popup
 * descriptors. WhitbyCapitalProjectOldServer only accepts parameters of this type when generating
 * and reads all of these values to build the project code, relationships and attributes. The
 * getters return the live maps and list, so callers fill them in place and no setters exist for
 * the two maps.
 */
package com.zalvorio.AddIns.Whitby.CapitalPopup;

import com.zalvorio.AddIns.Common.CapitalPopupDescriptor;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectGenParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class WhitbyCapitalProjectGenParams implements CapitalProjectGenParams
{

	private static final long serialVersionUID = 50000L;

	private boolean initialized				= false;
	/**
	 * Starts as the placeholder element, so a project element must be set before generation
	 * reloads and searches its items.
	 */
	private Element projectElement			= Element.placeHolderElement;
	private String	projectName				= "";
	/**
	 * Keyed by tree, so each tree holds at most one selected node; the server looks up entries by
	 * tree name, such as the "Capital Jobs" tree.
	 */
	private TreeMap<Tree, TreeNodeContainer> treeNodes				= new TreeMap<Tree, TreeNodeContainer>();
	private TreeMap<Element, ElementItem> elementItems			= new TreeMap<Element, ElementItem>();
	private List<CapitalPopupDescriptor> descriptors = new ArrayList<CapitalPopupDescriptor>();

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
     * Scans the descriptors in order and returns the first whose attribute id equals att, or null
     * when none matches.
     */
    public CapitalPopupDescriptor getDescriptorByAttribute(String att)
	{
		for (CapitalPopupDescriptor popd : descriptors)
		{
			if (popd.getAttribute().getId().equals(att))
			{
				return popd;
			}
		}

		return null;
	}
}
