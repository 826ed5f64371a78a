/*
 * One node in a navigator tree: either a folder, identified by its unique id, or a wrapper around
 * a navigator object. The same class carries its sequence, parent id, label and highlight and
 * changed flags. compareTo orders nodes within a tree with folders before objects.
 * NodeOnlyComparator puts objects first and compares only tree and id. equals uses the id for
 * folders and the wrapped object for objects.
 */
package com.zalvorio.ClientServer.Data.NavigatorTree;

import com.zalvorio.ClientServer.Interfaces.NavigatorObject;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;
import java.util.Comparator;

public class NavigatorTreeNode implements Serializable, XMLConvert, Comparable {

    private static final long serialVersionUID = 50000;

    /**
     * Every comparison and equality check calls into the tree, so a node is expected to belong to
     * one.
     */
    private NavigatorTree tree;
    private int nodeUniqueId = 0;
    private boolean isNavigatorObject = false;
    private NavigatorObject navigatorObject;
    private String nodeDescription = "";
    private int seqWithinParent = 0;
    private int parentUniqueId = 0;
    private boolean changed = false;
    private boolean isHighlighted = false;

    // Node creation
    public NavigatorTreeNode(NavigatorTree tree, int nodeUniqueId) {
        // A folder node, whose identity is this id.
        this.tree = tree;
        this.nodeUniqueId = nodeUniqueId;
    }

    // Navigator Object
    public NavigatorTreeNode(NavigatorTree tree, NavigatorObject navigatorObject) {
        // An object node; its id is left at 0, and its identity comes from the wrapped object.
        this.tree = tree;
        this.nodeUniqueId = 0;
        this.navigatorObject = navigatorObject;
        this.isNavigatorObject = true;
    }

    public int compareTo(Object o) {

        if (!(o instanceof NavigatorTreeNode)) return -1;
        NavigatorTreeNode in = (NavigatorTreeNode) o;

        // Nodes of different trees are ordered by tree id before anything else.
        int i = getTree().compareTo(in.getTree());
        if (i != 0) return i;

        // Equal nodes give 0 before parents are checked, so two nodes wrapping the same object
        // compare equal even under different parents.
        if (this.equals(in)) return 0;

        if (getParentUniqueId() > in.getParentUniqueId()) return 1;
        if (getParentUniqueId() < in.getParentUniqueId()) return -1;

        // Folders go first...
        if (!isNavigatorObject() && in.isNavigatorObject()) return -1;   // Folders go first
        if (isNavigatorObject() && !in.isNavigatorObject()) return 1;   // Folders go first

        // Two object nodes fall back on the objects' own ordering; sequence and label are not
        // used.
        if (isNavigatorObject() && in.isNavigatorObject()) return getNavigatorObject().compareTo(in.getNavigatorObject());

        // For two folders under the same parent: sequence first, then label, then unique id.
        if (getSeqWithinParent() > in.getSeqWithinParent()) return 1;
        if (getSeqWithinParent() < in.getSeqWithinParent()) return -1;

        if (!getNodeDescription().equals(in.getNodeDescription())) return getNodeDescription().compareTo(in.getNodeDescription());

        if (getNodeUniqueId() > in.getNodeUniqueId()) return 1;
        if (getNodeUniqueId() < in.getNodeUniqueId()) return -1;

        return 0;
    }

    /**
     * Unlike compareTo, this puts object nodes before folders and then orders by tree and id only.
     * Its equals returns false for every argument.
     */
    public static class NodeOnlyComparator implements Comparator {
      
       public boolean equals(Object obj) {
          return false;
       }

       public int compare(Object o1, Object o2) {
          if (!(o1 instanceof NavigatorTreeNode)) return -1;
          if (!(o2 instanceof NavigatorTreeNode)) return -1;
          NavigatorTreeNode tn1 = (NavigatorTreeNode) o1;
          NavigatorTreeNode tn2 = (NavigatorTreeNode) o2;
          if (tn1.isNavigatorObject() && !tn2.isNavigatorObject()) return -1;
          if (!tn1.isNavigatorObject() && tn2.isNavigatorObject()) return 1;
          int i = tn1.getTree().compareTo(tn2.getTree());
          if (i != 0) return i;
          if (tn1.getNodeUniqueId() > tn2.getNodeUniqueId()) return 1;
          if (tn1.getNodeUniqueId() < tn2.getNodeUniqueId()) return -1;
          return 0;
       }
    }

    public boolean equals(Object o) {
        if (!(o instanceof NavigatorTreeNode)) return false;
        NavigatorTreeNode in = (NavigatorTreeNode) o;
        // Nodes of different trees are never equal.
        if (!getTree().equals(in.getTree())) return false;
        if (!isNavigatorObject() && !in.isNavigatorObject()) {
            if (getNodeUniqueId() == in.getNodeUniqueId()) return true;
            return false;
        }
        if (isNavigatorObject() && in.isNavigatorObject()) return getNavigatorObject().equals(in.getNavigatorObject());
        // A folder never equals an object node.
        return false;
    }

    public String toXML() {
        return "";
    }

    public boolean fromXML(String xml) {
        return false;
    }
    
    public String toString() {
       // Object nodes show the object's id; folders show their label.
       if (isNavigatorObject()) return getNavigatorObject().getObjectId();
       return getNodeDescription();
    }

    public NavigatorTree getTree() {
        return tree;
    }

    public int getNodeUniqueId() {
        return nodeUniqueId;
    }

    public void setNodeUniqueId(int nodeUniqueId) {
        this.nodeUniqueId = nodeUniqueId;
    }

    public String getNodeDescription() {
        // The label is returned trimmed, so padded labels compare and print without the padding.
        return nodeDescription.trim();
    }

    public void setNodeDescription(String nodeDescription) {
        this.nodeDescription = nodeDescription;
    }

    public int getSeqWithinParent() {
        return seqWithinParent;
    }

    public void setSeqWithinParent(int seqWithinParent) {
        this.seqWithinParent = seqWithinParent;
    }


    public int getParentUniqueId() {
        return parentUniqueId;
    }

    public void setParentUniqueId(int parentUniqueId) {
        this.parentUniqueId = parentUniqueId;
    }

    public void setTree(NavigatorTree tree) {
        this.tree = tree;
    }


    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public boolean edit(StringBuffer errors) {
        return true;
    }


    /**
     * Rejects a folder whose label is empty after trimming.
     */
    public boolean editNode() {
        if (getNodeDescription() == null || getNodeDescription().trim().length() == 0) return false;
        return true;
    }

    public boolean isHighlighted() {
        return isHighlighted;
    }

    public void setHighlighted(boolean isHighlighted) {
        this.isHighlighted = isHighlighted;
    }

    public boolean isNavigatorObject() {
        return isNavigatorObject;
    }

    /**
     * This flag is separate from the object reference; setting one does not change the other.
     */
    public void setIsNavigatorObject(boolean isNavigatorObject) {
        this.isNavigatorObject = isNavigatorObject;
    }

    public NavigatorObject getNavigatorObject() {
        return navigatorObject;
    }

    public void setNavigatorObject(NavigatorObject navigatorObject) {
        this.navigatorObject = navigatorObject;
    }
}
