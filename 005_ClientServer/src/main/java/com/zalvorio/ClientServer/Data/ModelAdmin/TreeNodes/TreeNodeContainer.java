/*
 * Wraps a TreeNode in a Swing tree node that keeps two child lists: ordinary nodes live in the
 * inherited children vector, while nodes whose TreeNode is an element item sit in elementChildren
 * and point back to this parent without being Swing children. add routes each incoming node to one
 * list and stamps its parent id and level; attachElementItems later moves the element list into
 * the Swing children. getNextNodeAll and getNextSiblingAll walk both lists in preorder, treating
 * element children as following the ordinary ones, and need both lists sorted as sortChildren
 * leaves them. Ordering, equality, search and text all go to the wrapped TreeNode.
 */
package com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes;

import com.zalvorio.ClientServer.Interfaces.ConvertStringArray;
import com.zalvorio.ClientServer.Interfaces.Searchable;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.Serializable;
import java.util.Collections;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

public class TreeNodeContainer extends DefaultMutableTreeNode implements
		Serializable, XMLConvert, Comparable, Transferable, Searchable,
		ConvertStringArray {

	private static final long serialVersionUID = 50000L;

	/**
	 * Element-item children, kept apart from the Swing children vector until attachElementItems
	 * merges them in.
	 */
	private Vector<TreeNodeContainer> elementChildren;

	private TreeNode treeNode;

	private boolean temporary = false;

	private boolean temporaryParent = false;

	public static final DataFlavor dataFlavor = new DataFlavor(
			"application/x-java-jvm-local-objectref", "TreeNodeContainer");

	public TreeNodeContainer(TreeNode tn) {
		super(tn);
		this.treeNode = tn;
	}

	public TreeNodeContainer(TreeNode tn, boolean allowsChildren) {
		super(tn, allowsChildren);
		this.treeNode = tn;
	}

	public TreeNode getTreeNode() {
		return treeNode;
	}

	public TreeNodeContainer getParentTreeNodeContainer() {
		if (this.getParent() == null)
			return null;

		if (!(this.getParent() instanceof TreeNodeContainer))
			return null;

		return (TreeNodeContainer) (this.getParent());
	}

	@SuppressWarnings("unchecked")
	public Vector<TreeNodeContainer> getChildren() {
		// Created lazily so callers never get null; the vector is the inherited field, so changes
		// to it change the Swing tree directly.
		if (children == null)
			children = new Vector();

		return (Vector<TreeNodeContainer>) (Vector) children;
	}

	public Vector<TreeNodeContainer> getElementChildren() {
		if (elementChildren == null)
			elementChildren = new Vector<TreeNodeContainer>();

		return elementChildren;
	}

	public void sortChildren() {
		// Both lists are ordered by compareTo, which getNextSiblingAll's binary searches depend
		// on.
		Collections.sort(this.getChildren());
		Collections.sort(this.getElementChildren());
	}

	public Vector<TreeNodeContainer> getAllChildren() {
		Vector<TreeNodeContainer> v = new Vector<TreeNodeContainer>();

		// Ordinary children come before element children, the same order as the combined index in
		// getNextSiblingAll.
		v.addAll(this.getChildren());
		v.addAll(this.getElementChildren());

		return v;
	}

	/**
	 * Orders by the wrapped TreeNodes; a null or non-container argument, or a missing TreeNode on
	 * either side, gives -1.
	 */
	public int compareTo(Object o) {
		if (o == null)
			return -1;

		if (!(o instanceof TreeNodeContainer))
			return -1;

		TreeNode in = ((TreeNodeContainer) o).getTreeNode();

		if (in == null)
			return -1;

		if (this.getTreeNode() == null)
			return -1;

		return this.getTreeNode().compareTo(in);
	}

	public boolean equals(Object o) {
		if (o == null)
			return false;

		if (!(o instanceof TreeNodeContainer))
			return false;

		TreeNodeContainer tnc = (TreeNodeContainer) o;

		TreeNode tn = this.getTreeNode();
		TreeNode ti = tnc.getTreeNode();

		// Two containers are equal when their wrapped TreeNodes are equal, whatever their
		// children.
		return tn.equals(ti);
	}

	public String toXML() {
		return "";
	}

	public boolean fromXML(String xml) {
		return false;
	}

	public void add(MutableTreeNode mtn) {
		// Anything that is not a TreeNodeContainer is ignored without error.
		if (!(mtn instanceof TreeNodeContainer))
			return;

		TreeNodeContainer tnc = (TreeNodeContainer) mtn;

		TreeNode tn = tnc.getTreeNode();

		// A non-element node with the same unique id as this one is refused before its parent id
		// and level are set.
		if (tn.isElementItem() == false
				&& tn.getNodeUniqueId() == this.getTreeNode().getNodeUniqueId()) {
			System.out.println("Trying to add node to itself");
			return;
		}

		// The child takes this node's unique id as its parent id and sits one level deeper.
		tn.setParentUniqueId(this.getTreeNode().getNodeUniqueId());
		tn.setLevelNo(this.getTreeNode().getLevelNo() + 1);

		if (tn.isElementItem() == true) {
			// An element item moving between parents is taken out of its old parent's element list
			// first, so it is never listed twice.
			TreeNodeContainer oldParent = (TreeNodeContainer) tnc.getParent();
			if (oldParent != null)
				oldParent.getElementChildren().remove(tnc);

			// Only the back link is set; the node is not added to the Swing children, so
			// getChildCount does not count it.
			tnc.setParent(this);

			this.getElementChildren().addElement(tnc);
		} else {
			super.add(tnc);

			// The new child is last, so its sequence is its index: with 3 children before the add,
			// it gets 3.
			tn.setSeqWithinParent(this.getChildCount() - 1);
		}
	}

	public void attachElementItems() {

		for (TreeNodeContainer child : this.getElementChildren()) {
			// Clearing the parent first stops the library's insert from trying to remove the node
			// from a Swing children list it was never in, which would throw.
			child.setParent(null);

			super.add(child);
		}

		this.getElementChildren().clear();

		// Sorting after the merge restores the order the sibling search needs.
		this.sortChildren();
	}

	public TreeNodeContainer getNextNodeAll() {
		TreeNodeContainer i = null;

		// Does node have children
		if (this.getChildren().size() > 0) {
			// Preorder: first ordinary child, then first element child, then next sibling.
			return this.getChildren().elementAt(0);
		}

		if (this.getElementChildren().size() > 0) {
			return this.getElementChildren().elementAt(0);
		}

		i = this.getNextSiblingAll();

		if (i != null)
			return i;

		// With no sibling, climb ancestors until one has a next sibling; null means the end of the
		// tree.
		TreeNodeContainer pn = (TreeNodeContainer) this.getParent();
		i = pn;
		while (i != null) {
			TreeNodeContainer psibling = i.getNextSiblingAll();

			if (psibling != null)
				return psibling;

			i = (TreeNodeContainer) i.getParent();
		}

		return null;
	}

	public TreeNodeContainer getNextSiblingAll() {
		TreeNodeContainer parentNode = (TreeNodeContainer) this.getParent();

		// If node has no parent return null
		if (parentNode == null)
			return null;

		// Node has parent - search for node
		int i = Collections.binarySearch((Vector) parentNode.getChildren(), this);

		// Not an ordinary child, so look among element children and shift the index past the
		// ordinary ones.
		if (i < 0) {
			i = Collections.binarySearch((Vector) parentNode.getElementChildren(), this);

			if (i < 0) {
				return null;
			}

			// Example: 3 ordinary children and element index 1 give combined index 4.
			i = i + parentNode.getChildren().size();
		}

		// The last ordinary child is followed by the first element child, if any.
		if (i < parentNode.getChildren().size() - 1)
			return parentNode.getChildren().elementAt(i + 1);
		else if (i == parentNode.getChildren().size() - 1) {
			if (parentNode.getElementChildren().size() > 0)
				return parentNode.getElementChildren().elementAt(0);
			else
				return null;
		} else {
			// Back to an element index: 4 - 3 = 1, so element 2 is next if it exists.
			i = i - parentNode.getChildren().size();

			if (i < parentNode.getElementChildren().size() - 1)
				return parentNode.getElementChildren().elementAt(i + 1);
		}

		return null;
	}

	public String toString() {
		if (this.getTreeNode() == null)
			return "";

		return this.getTreeNode().toString();
	}

	public boolean isTemporary() {
		return temporary;
	}

	public void setTemporary(boolean temporary) {
		this.temporary = temporary;
	}

	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		if (flavor.equals(dataFlavor))
			return true;

		return false;
	}

	@Override
	public Object getTransferData(DataFlavor flavor)
			throws UnsupportedFlavorException, IOException {
		if (!flavor.equals(dataFlavor))
			return null;

		// The node itself is handed over, not a copy.
		return this;
	}

	@Override
	public DataFlavor[] getTransferDataFlavors() {
		DataFlavor[] flavors = { dataFlavor };
		return flavors;
	}

	public boolean isTemporaryParent() {
		return temporaryParent;
	}

	public void setTemporaryParent(boolean temporaryParent) {
		this.temporaryParent = temporaryParent;
	}

	public boolean isNonElementChildren() {
		if (this.getChildren() == null)
			return false;

		if (this.getChildren().isEmpty())
			return false;

		// Only the first child is checked; after attachElementItems sorting, element items may be
		// mixed in with ordinary children.
		if (((TreeNodeContainer) children.elementAt(0)).getTreeNode()
				.isElementItem()) {
			return false;
		} else
			return true;
	}

	@Override
	public boolean isMatch(String searchString, boolean isCaseSensitive,
			boolean isStartsWith) {
		if (this.getTreeNode() == null)
			return false;

		return this.getTreeNode().isMatch(searchString, isCaseSensitive,
				isStartsWith);
	}

	@Override
	public String[] toStringArray() {
		// Fails if no TreeNode is wrapped, unlike isMatch and toString.
		return this.getTreeNode().toStringArray();
	}

}
