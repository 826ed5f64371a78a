/*
 * An ElementItem that also carries a TreeNodeContainer. The element, item id and description go to
 * the ElementItem constructor. The container is fixed at construction, has no setter, and is
 * returned unchanged by getTreeNodeContainer.
 */
package com.zalvorio.AddIns.Common.CapitalRequestPopup;

import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;

import java.io.Serializable;

public class TreeNodeContainerElementItem extends ElementItem implements Serializable
{
	private TreeNodeContainer tnc;
	
	public TreeNodeContainerElementItem(Element element,String elementItem,TreeNodeContainer tnc,String description)
	{
		super(element,elementItem,description);
		this.tnc=tnc;
	}
	public TreeNodeContainer getTreeNodeContainer()
	{
		return tnc;
	}
}
