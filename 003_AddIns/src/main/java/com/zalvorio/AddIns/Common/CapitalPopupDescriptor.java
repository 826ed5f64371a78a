/*
 * Holds the setup and current value of one popup input tied to an Attribute: the tree, element and
 * tree level it draws from, layout flags, a default for each input kind (item, string, date,
 * number, boolean) and the user's selected value of the same kinds. Most fields start as
 * placeholder objects or sentinel numbers rather than null; attribute, defaultSelectedItem and
 * defaultDate are the exceptions. Descriptors sort by their Attribute through compareTo. The two
 * description-placement setters keep at most one of before and after true.
 */
package com.zalvorio.AddIns.Common;

import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Attribute;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;

import java.io.Serializable;
import java.util.Date;

public class CapitalPopupDescriptor implements Serializable, Comparable
{
	private static long serialVersionUID = 50000;

	private Attribute attribute;
	/**
	 * An unset tree or element is the shared placeholder object, not null.
	 */
	private Tree tree = Tree.placeHolderTree;
	private Element element = Element.placeHolderElement;
	/**
	 * -99 is below zero, so isShowSingleTreeLevel reports false until a real level of 0 or more is
	 * set.
	 */
	private int treeLevelNo = -99;

	private boolean showSingleTreeLevel = false;
	private int width = -1;
	/**
	 * Starts null, unlike selectedItem, which starts as the placeholder item.
	 */
	private ElementItem defaultSelectedItem;
	private String defaultString = "";
	private Date defaultDate = null;
	private double defaultValue = 0;
	private boolean defaultBoolean = false;

	private boolean breakAfter = false;
	private boolean showElementItemIds = false;

	private boolean placeDescriptionAfter = false;
	private boolean placeDescriptionBefore = false;

	private int expandToLevel = -99;

	private ElementItem selectedItem = ElementItem.getPlaceHolder();
	private TreeNodeContainer selectedTreeNode = new TreeNodeContainer(TreeNode.placeHolderTreeNode);
	private String selectedString = "";
	/**
	 * Starts at the time the descriptor is built, whereas defaultDate starts null.
	 */
	private Date selectedDate = new Date();
	private double selectedValue = 0;
	private boolean selectedBoolean = false;

	public CapitalPopupDescriptor(Attribute attribute)
	{
		this.attribute = attribute;
	}

	public Tree getTree()
	{
		return tree;
	}

	public void setTree(Tree tree)
	{
		this.tree = tree;
	}

	public Element getElement()
	{
		return element;
	}

	public void setElement(Element element)
	{
		this.element = element;
	}

	public int getTreeLevelNo()
	{
		return treeLevelNo;
	}

	public void setTreeLevelNo(int treeLevelNo)
	{
		this.treeLevelNo = treeLevelNo;
	}

	public Attribute getAttribute()
	{
		return attribute;
	}

	public int getWidth()
	{
		return width;
	}

	public void setWidth(int width)
	{
		this.width = width;
	}

	public ElementItem getDefaultSelectedItem()
	{
		return defaultSelectedItem;
	}

	public void setDefaultSelectedItem(ElementItem defaultSelectedItem)
	{
		this.defaultSelectedItem = defaultSelectedItem;
	}

	public boolean isBreakAfter()
	{
		return breakAfter;
	}

	public void setBreakAfter(boolean breakAfter)
	{
		this.breakAfter = breakAfter;
	}

	public String getDefaultString()
	{
		return defaultString;
	}

	public void setDefaultString(String defaultString)
	{
		this.defaultString = defaultString;
	}

	public ElementItem getSelectedItem()
	{
		return selectedItem;
	}

	public void setSelectedItem(ElementItem selectedItem)
	{
		this.selectedItem = selectedItem;
	}

	public TreeNodeContainer getSelectedTreeNode()
	{
		return selectedTreeNode;
	}

	public void setSelectedTreeNode(TreeNodeContainer selectedTreeNode)
	{
		this.selectedTreeNode = selectedTreeNode;
	}

	public String getSelectedString()
	{
		return selectedString;
	}

	public void setSelectedString(String selectedString)
	{
		this.selectedString = selectedString;
	}

	public Date getSelectedDate()
	{
		return selectedDate;
	}

	public void setSelectedDate(Date selectedDate)
	{
		this.selectedDate = selectedDate;
	}

	/**
	 * Any object that is not a descriptor, including null, gives -1 whichever side it is on.
	 * Otherwise the order is the two attributes' own order. A null attribute on this side throws
	 * NullPointerException.
	 */
	public int compareTo(Object o)
	{
		if (!(o instanceof CapitalPopupDescriptor))
		{
			return -1;
		}
		return getAttribute().compareTo(((CapitalPopupDescriptor)o).getAttribute());
	}

	public boolean isShowElementItemIds()
	{
		return showElementItemIds;
	}

	public void setShowElementItemIds(boolean showElementItemIds)
	{
		this.showElementItemIds = showElementItemIds;
	}

	public Date getDefaultDate()
	{
		return defaultDate;
	}

	public void setDefaultDate(Date defaultDate)
	{
		this.defaultDate = defaultDate;
	}

	public boolean isPlaceDescriptionAfter()
	{
		return placeDescriptionAfter;
	}

	/**
	 * Setting true clears placeDescriptionBefore. Setting false leaves it alone, so both flags may
	 * end up false but never both true through these setters.
	 */
	public void setPlaceDescriptionAfter(boolean placeDescriptionAfter)
	{
		this.placeDescriptionAfter = placeDescriptionAfter;
		if (placeDescriptionAfter)
		{
			placeDescriptionBefore = false;
		}
	}

	public boolean isPlaceDescriptionBefore()
	{
		return placeDescriptionBefore;
	}

	/**
	 * Mirrors setPlaceDescriptionAfter: true clears the after flag, and false changes only this
	 * flag.
	 */
	public void setPlaceDescriptionBefore(boolean placeDescriptionBefore)
	{
		this.placeDescriptionBefore = placeDescriptionBefore;
		if (placeDescriptionBefore)
		{
			placeDescriptionAfter = false;
		}
	}

	/**
	 * Replacing the attribute changes where compareTo places this descriptor, so re-sort any
	 * sorted collection holding it.
	 */
	public void setAttribute(Attribute attribute)
	{
		this.attribute = attribute;
	}

	public boolean isShowSingleTreeLevel()
	{
		// Both conditions must hold. With the flag set but treeLevelNo still at its -99 start,
		// this returns false.
		return showSingleTreeLevel && getTreeLevelNo()>=0;
	}

	public void setShowSingleTreeLevel(boolean showSingleTreeLevel)
	{
		this.showSingleTreeLevel = showSingleTreeLevel;
	}

	public int getExpandToLevel()
	{
		return expandToLevel;
	}

	public void setExpandToLevel(int expandToLevel)
	{
		this.expandToLevel = expandToLevel;
	}

	public double getSelectedValue()
	{
		return selectedValue;
	}

	public void setSelectedValue(double selectedValue)
	{
		this.selectedValue = selectedValue;
	}

	public double getDefaultValue()
	{
		return defaultValue;
	}

	public void setDefaultValue(double defaultValue)
	{
		this.defaultValue = defaultValue;
	}

	public boolean getDefaultBoolean()
	{
		return defaultBoolean;
	}

	public void setDefaultBoolean(boolean defaultBoolean)
	{
		this.defaultBoolean = defaultBoolean;
	}

	public boolean getSelectedBoolean()
	{
		return selectedBoolean;
	}

	public void setSelectedBoolean(boolean selectedBoolean)
	{
		this.selectedBoolean = selectedBoolean;
	}
}
