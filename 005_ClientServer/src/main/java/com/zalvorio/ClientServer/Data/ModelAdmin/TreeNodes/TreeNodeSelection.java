/*
 * Pairs a TreeNode with an Element as one selectable entry, with a flag for whether the tree
 * selection is used. Selections sort and compare by tree node, then by element, and cloneStripped
 * builds a reduced copy that keeps the element's id only.
 */
package com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes;

import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;

public class TreeNodeSelection implements Serializable, XMLConvert,
		Comparable, Cloneable {

	private static final long serialVersionUID = 50000L;

	private boolean treeSelectionUsed = false;

	private TreeNode treeNode;

	private Element element;

	public TreeNodeSelection(TreeNode treeNode, Element element) {
		this.setTreeNode(treeNode);
		this.setElement(element);
	}

	public TreeNodeSelection clone() throws CloneNotSupportedException {
		// Shallow copy: the clone shares this selection's TreeNode and Element objects.
		return (TreeNodeSelection) super.clone();
	}

	public TreeNodeSelection() {
		// Starts with a new TreeNode and a new Element so getters never return null.
		this(new TreeNode(new Tree(""), -1), new Element(""));
	}

	public int compareTo(Object o) {

		if (!(o instanceof TreeNodeSelection))
			return -1;

		TreeNodeSelection in = (TreeNodeSelection) o;

		// Tree node decides first; the element only breaks ties.
		int i = this.getTreeNode().compareTo(in.getTreeNode());

		if (i != 0)
			return i;

		return this.getElement().compareTo(in.getElement());
	}

	/**
	 * Equality follows compareTo, so non-selections are never equal; hashCode below matches it.
	 */
	public boolean equals(Object o) {
		return (this.compareTo(o) == 0);
	}

	/**
	 * Selections that compare as 0 hold tree nodes that compare as 0, which share a hash code.
	 */
	public int hashCode() {
		return getTreeNode().hashCode();
	}

	public boolean fromXML(String xml) {
		return false;
	}

	public String toXML() {
		return "";
	}

	public TreeNode getTreeNode() {
		return treeNode;
	}

	public void setTreeNode(TreeNode treeNode) {
		this.treeNode = treeNode;
	}

	public Element getElement() {
		return element;
	}

	public void setElement(Element element) {
		this.element = element;
	}

	public boolean isTreeSelectionUsed() {
		return treeSelectionUsed;
	}

	public void setTreeSelectionUsed(boolean treeSelectionUsed) {
		this.treeSelectionUsed = treeSelectionUsed;
	}

	public TreeNodeSelection cloneStripped() {
		TreeNodeSelection tns = new TreeNodeSelection();
		// The element is rebuilt from its id alone, dropping its other data.
		tns.setElement(new Element(element.getElementId()));
		tns.setTreeNode(treeNode.cloneStripped());
		// The flag is copied explicitly because the fresh selection starts with it false.
		tns.setTreeSelectionUsed(this.treeSelectionUsed);

		return tns;
	}

}
