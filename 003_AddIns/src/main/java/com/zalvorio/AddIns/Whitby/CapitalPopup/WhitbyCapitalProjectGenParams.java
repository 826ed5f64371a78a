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

/**
 * Holds one user's choices for generating a capital project: the selected tree node per tree, the
 * selected item per element, and the popup descriptors that carry dates and text.
 */
public class WhitbyCapitalProjectGenParams implements CapitalProjectGenParams
{

	private static final long serialVersionUID = 50000L;

	private boolean initialized				= false;
	private Element projectElement			= Element.placeHolderElement;
	private String	projectName				= "";
	/**
	 * Keyed by tree, so a second node chosen in the same tree replaces the first.
	 */
	private TreeMap<Tree, TreeNodeContainer> treeNodes				= new TreeMap<Tree, TreeNodeContainer>();
	/**
	 * Keyed by element, so only one selected item per element is kept.
	 */
	private TreeMap<Element, ElementItem> elementItems			= new TreeMap<Element, ElementItem>();
	private List<CapitalPopupDescriptor> descriptors = new ArrayList<CapitalPopupDescriptor>();

	@Override
    public boolean isInitialized()
	{
		return initialized;
	}
	@Override
    public void setInitialized(boolean initialized)
	{
		this.initialized = initialized;
	}
	@Override
    public Element getProjectElement()
	{
		return projectElement;
	}
	@Override
    public void setProjectElement(Element projectElement)
	{
		this.projectElement = projectElement;
	}
	@Override
    public String getProjectName()
	{
		return projectName;
	}
	@Override
    public void setProjectName(String projectName)
	{
		this.projectName = projectName;
	}
	@Override
    public TreeMap<Tree, TreeNodeContainer> getTreeNodes()
	{
		return treeNodes;
	}
	@Override
    public TreeMap<Element, ElementItem> getElementItems()
	{
		return elementItems;
	}
	@Override
    public List<CapitalPopupDescriptor> getDescriptors()
	{
		return descriptors;
	}
	@Override
    public void setDescriptors(List<CapitalPopupDescriptor> descriptors)
	{
		this.descriptors = descriptors;
	}
	@Override
    public CapitalPopupDescriptor getDescriptorByAttribute(String att)
	{
		// Returns the first descriptor whose attribute id matches, or null when none does; a null
		// descriptor list throws here.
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
