/*
 * Wraps either a tree node or an element item so both kinds can be mixed in one sorted collection.
 * The constructor used sets type, and the unused field gets the placeholder from its own class.
 * toString, compareTo and getValue all choose the held object by type. Every tree node sorts
 * before every element item, and items of the same kind fall back to the held object's own
 * ordering.
 */
package com.zalvorio.ClientServer.Data.General;

import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Interfaces.RangeItem;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;

/**
 * <p>
 * Holds either a tree node or an element item, the other one is a place holder
 * </p>
 */
public class TreeNodeElementItem
		implements Serializable, Comparable, XMLConvert {

	private static final long serialVersionUID = 0x0000c350;
	public static final int TREE_NODE = 0;
	public static final int ELEMENT_ITEM = 1;
	private int type = TREE_NODE;
	private TreeNode		treeNode;
	private ElementItem		elementItem;

	public TreeNodeElementItem(TreeNode treeNode) {
		this.treeNode = treeNode;
		this.elementItem = ElementItem.getPlaceHolder();
		type = TREE_NODE;
	}

	public TreeNodeElementItem(ElementItem elementItem) {
		this.elementItem = elementItem;
		this.treeNode = TreeNode.getPlaceHolder();
		type = ELEMENT_ITEM;
	}

//@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@
//@@@@@@@@@ VARIOUS @@@@@@@@@@@@@@@@@@@@
//@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@
	@Override
	public String toXML() {
		return "";
	}

	@Override
	public String toString() {
		if (type == TREE_NODE) {
			return treeNode.toString();
		} else {
			return elementItem.toString();
		}
	}

	/**
	 * A non-wrapper argument gives -1. Wrapping a tree node and comparing it with a wrapped
	 * element item gives -1, and the reverse gives 1.
	 */
	public int compareTo(Object o){
		if(!(o instanceof TreeNodeElementItem)){
			return -1;
		}
		TreeNodeElementItem in = (TreeNodeElementItem)o;
		if(getType() == TREE_NODE && in.getType() == ELEMENT_ITEM){
			return -1;
		}
		if(getType() == ELEMENT_ITEM && in.getType() == TREE_NODE){
			return 1;
		}
		// Both sides have the same type at this point, so comparing the matching held objects
		// decides the order.
		if(getType() == TREE_NODE){
			return getTreeNode().compareTo(in.getTreeNode());
		}else{
			return getElementItem().compareTo(in.getElementItem());
		}
	}

	public boolean equals(Object o){
		// Equality follows the ordering. Two wrappers are equal only when they have the same type
		// and their held objects compare as 0. Any non-wrapper is never equal, since compareTo
		// returns -1 for it.
		return (this.compareTo(o) == 0 ? true : false);
	}

	@Override
	public boolean fromXML(String xml) {
		return false;
	}

	/**
	 * Gets the type
	 *@return int
	 */
	public int getType() {
		return type;
	}

	/**
	 * Gets the treeNode
	 *@return TreeNode
	 */
	public TreeNode getTreeNode() {
		return treeNode;
	}

	/**
	 * Gets the elementItem
	 *@return ElementItem
	 */
	public ElementItem getElementItem() {
		return elementItem;
	}

	/**
	 * Both branches return a RangeItem, so callers can use either kind without checking the type.
	 */
	public RangeItem getValue(){
		if(type == TREE_NODE){
			return getTreeNode();
		}else{
			return getElementItem();
		}
	}

}//END TREE ITEM
