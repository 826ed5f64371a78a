package com.zalvorio.ClientServer.Data.NavigatorTree;

import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * Container for Navigator Tree Nodes, instances of which are contained in the Users navigator tree.
 * All NavigatorTreeNodeContainer instances have a NavigatorTreeNode instance.
 */

public class NavigatorTreeNodeContainer extends DefaultMutableTreeNode implements Serializable,XMLConvert,Comparable,Transferable {

	private static final long serialVersionUID = 50000L;

	private NavigatorTreeNode treeNode;
	private boolean temporary = false; // Indicates that this node is temporary in that this node may be deleted without any attached message
	private boolean temporaryParent = false; // Indicates that this is a temporary parent, so the next level may be deleted without any attached message

	/**
	 * Constructor. 
	 * @param tn The associated NavigatorTreeNode.
	 */
	public NavigatorTreeNodeContainer(NavigatorTreeNode tn) {
		super(tn);
		treeNode = tn;
	}
	
	/**
	 * Constructor. 
	 * @param tn The associated NavigatorTreeNode.
	 * @param allowsChildren Indicate whether the node may have children, normally false for terminal nodes.
	 */
	public NavigatorTreeNodeContainer(NavigatorTreeNode tn,boolean allowsChildren) {
		super(tn,allowsChildren);
		treeNode = tn;
	}	
	
	/**
	 * Returns the node instance.
	 * @return Node instance.
	 */
	public NavigatorTreeNode getTreeNode() {
		return treeNode;
	}

	/**
	 * Returns Vector of NavigatorTreeNodeContainers, sorted on NavigatorTreeNode sequence.
	 * @return Vector of NavigatorTreeNodeContainers.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public Vector<NavigatorTreeNodeContainer> getChildren() {
		// The Vector is created lazily, so a leaf with no children still returns an empty list
		// instead of null.
		if (children == null) {
			children = new Vector<>();
		}
		// The raw cast exposes the inherited children Vector with a typed element. This is valid
		// only because add admits nothing but NavigatorTreeNodeContainer.
		return (Vector) children;
	}
	
	/**
	 * Sort children, usually done after insert/delete.
	 */
	public void sortChildren() {
		Collections.sort(getChildren());
	}
	
	/**
	 * Compare two nodes, compares the NavigatorTreeNodes.
	 * @param o Node to check.
	 * @return -1 for less than, 0 for equal, +1 for greater than.
	 */
    public int compareTo(Object o) {
    	// Null, foreign types and missing tree nodes all sort before this node. As a result
    	// compareTo is not symmetric for those cases, and sorts that mix them can be unstable.
    	if (o == null) {
    		return -1;
    	}
    	if (!(o instanceof NavigatorTreeNodeContainer)) { // Check not same class
    		return -1;
    	}
    	NavigatorTreeNode in = ((NavigatorTreeNodeContainer)o).getTreeNode();
    	if (in == null) {
    		return -1;
    	}
    	if (getTreeNode() == null) {
    		return -1;
    	}
    	return getTreeNode().compareTo(in);
    }
    
    /**
     * Overridden so container nodes containing the same item are equal.
     * Checks same class first, then compares using compareTo.
     */
    public boolean equals(Object o) {
    	if (o == null) {
    		return false;
    	}
    	if (!(o instanceof NavigatorTreeNodeContainer)) { // Check not same class
    		return false;
    	}
    	// Equality follows compareTo, so two containers that wrap equal NavigatorTreeNodes are
    	// equal even when they sit in different places in the tree.
    	if (compareTo(o) == 0) {
    		return true;
    	} else {
    		return false;
    	}
    }
    
	/**
	 * Convert to String in XML format.
	 * @return String in XML format.
	 */
	@Override
	public String toXML() {
		return "";
	}
	
	/**
	 * Load from XML format.
	 * @return True if no problems found.
	 */
	@Override
	public boolean fromXML(String xml) {
		return false;
	}
	
	/**
	 * Overridden add to force the parentage information (i.e. child added to this container node).
	 */
	public void add(MutableTreeNode mtn) {
		// Nodes of any other type are silently ignored, which keeps every child a
		// NavigatorTreeNodeContainer for the casts in getChildren and the traversal methods.
		if (!(mtn instanceof NavigatorTreeNodeContainer)) {
			return;
		}
		NavigatorTreeNodeContainer tnc = (NavigatorTreeNodeContainer)mtn;
		NavigatorTreeNode tn = tnc.getTreeNode();
		// Parent must be a folder
		if (getTreeNode().isNavigatorObject()) {
			System.out.println("Trying to add node to an object");
			return;
		}
		// Child must be different (except for objects which can be related to themselves)
		if (!tn.isNavigatorObject() && tn.getNodeUniqueId() == getTreeNode().getNodeUniqueId()) {
			System.out.println("Trying to add node to itself");
			return;
		}
		// Must allow children if a folder
		if (tn.isNavigatorObject()) {
			tnc.setAllowsChildren(false);
		} else {
			tnc.setAllowsChildren(true);
		}
		// The parent id is set before super.add, so the tree node already records its parent when
		// the node is attached.
		tn.setParentUniqueId(getTreeNode().getNodeUniqueId());
		super.add(tnc);
		// Only folders get a sequence number, taken from the new child count. For example, a third
		// child gets sequence 2. Objects keep whatever sequence they already had.
		if (!tn.isNavigatorObject()) {
			tn.setSeqWithinParent(getChildCount() - 1);
		}
	}
	
	/**
	 * Get parent node container. Simply casts the getParent result.
	 * @return Parent container or null if none.
	 */
	public NavigatorTreeNodeContainer getParentContainer() {
		TreeNode tn = getParent();
		if (!(tn instanceof NavigatorTreeNodeContainer)) {
			return null;
		}
		return (NavigatorTreeNodeContainer)tn;
	}
    
    /**
     * Get next node in traverse order, i.e. child, sibling, sibling of a parent.
     * Remember this is all within the same root node.
     * @return Next node or null if none.
     */
    public NavigatorTreeNodeContainer getNextNodeAll() {
    	// The order is depth-first pre-order: first child, then next sibling, then the next
    	// sibling of the nearest ancestor that has one. Null means the end of the tree holding
    	// this node.
    	if (getChildren().size() > 0) {
    		return getChildren().elementAt(0);
    	}
    	NavigatorTreeNodeContainer sibling = getNextSiblingAll();
    	if (sibling != null) {
    		return sibling;
    	}
    	// Parents are cast straight to NavigatorTreeNodeContainer, so a parent of any other node
    	// type throws ClassCastException here rather than returning null.
    	NavigatorTreeNodeContainer parentNode = (NavigatorTreeNodeContainer)getParent();
    	while (parentNode != null) {
    		NavigatorTreeNodeContainer psibling = parentNode.getNextSiblingAll();
    		if (psibling != null) {
    			return psibling;
    		}
    		parentNode =  (NavigatorTreeNodeContainer)parentNode.getParent();
    	}
    	return null;
    }

    /**
     * Get next sibling, ignoring status and names. Important - the children of the parent must be sorted by seq with parent.
     * @return Next sibling or null if none.
     */
    public NavigatorTreeNodeContainer getNextSiblingAll() {
		NavigatorTreeNodeContainer parentNode = (NavigatorTreeNodeContainer)getParent();
		if (parentNode == null) {
			return null;
		}
    	// The binary search finds this node only while the parent's children are sorted, and it
    	// relies on equals agreeing with compareTo. A negative not-found result would make i + 1
    	// point at the wrong sibling.
    	int i = Collections.binarySearch((Vector) parentNode.getChildren(), this);
    	if (i < parentNode.getChildren().size() - 1) {
    		return parentNode.getChildren().elementAt(i + 1);
    	}
    	return null;
    }
	
	/**
	 * To string used by default tree renderer, returns NavigatorTreeNode string, which is simply the name of the node.
	 * @return NavigatorTreeNode string, or empty string if there is no node.
	 */
	@Override
	public String toString() {
		if (getTreeNode() == null) {
			return "";
		}
		return getTreeNode().toString();
	}

	/**
	 * Indicate node is temporary.
	 * @see temporary
	 * @return true if temporary.
	 */
	public boolean isTemporary() {
		return temporary;
	}

	/**
	 * Indicate node is temporary.
	 * @see temporary
	 * @param temporary true if temporary.
	 */
	public void setTemporary(boolean temporary) {
		this.temporary = temporary;
	}

    /**
     * Flavor under which a container may be transferred.
     */	
	public final static DataFlavor dataFlavor = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType, "NavigatorTreeNodeContainer");
    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
		if (flavor.equals(dataFlavor)) {
			return true;
		}
		return false;
    }
    
    /**
     * Get data to transfer, i.e. the container itself to use it drop.
	 * @return Transferable itself, or null for an unsupported flavor.
     * @throws UnsupportedFlavorException Not thrown, an unsupported flavor returns null.
     * @throws IOException Should not be encountered.
     */
    @Override
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException,IOException {
		// An unsupported flavor returns null instead of throwing UnsupportedFlavorException, so
		// callers must check for null.
		if (!flavor.equals(dataFlavor)) {
			return null;
		}
		return this;
    }

    /**
     * Return flavor(s) supported.
     * @return Flavor supported, only the NavigatorTreeNodeContainer dataFlavor.
     */
  	@Override
    public DataFlavor[] getTransferDataFlavors() {
    	DataFlavor[] flavors = { dataFlavor };
		return flavors;
	}

	/**
	 * Indicate node is a temporary parent.
	 * @see temporaryParent
	 * @return true if temporaryParent.
	 */
	public boolean isTemporaryParent() {
		return temporaryParent;
	}

	/**
	 * Indicate node is a temporary parent.
	 * @see temporaryParent
	 * @param temporaryParent true if a temporary parent.
	 */
	public void setTemporaryParent(boolean temporaryParent) {
		this.temporaryParent = temporaryParent;
	}
	
	/**
	 * Get all leaf NavigatorTreeNodes for this container, i.e. list of non-folder NavigatorTreeNodes.
	 * @param leafTreeNodes List of leaf NavigatorTreeNodes.
	 */
	public void getLeafTreeNodes(List<NavigatorTreeNode> leafTreeNodes) {
	    // The walk is recursive depth-first and appends into the caller's list. The list is not
	    // cleared, so repeated calls accumulate results.
	    if (getTreeNode().isNavigatorObject()) {
	    	leafTreeNodes.add(getTreeNode());
	    }
		for (NavigatorTreeNodeContainer childNodeContainer : getChildren()) {
			childNodeContainer.getLeafTreeNodes(leafTreeNodes);
		}
	}
	
}
