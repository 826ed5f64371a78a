/*
 * Shows a tree model of DefaultMutableTreeNode objects in a read-only, single-selection Swing
 * tree, and offers helpers that edit and search that model. Insertions and removals go through the
 * DefaultTreeModel so its listeners hear of each change, and addNodeSorted places a node among its
 * siblings by comparing user objects. The search helpers walk the hierarchy depth first.
 * makeDeepCopy and createTestTree build node trees without touching any tree instance.
 */
package com.zalvorio.Client.Modules.Salary.SalaryPlan.EmployeePositionComponent.DNDTree;

import com.zalvorio.Client.Application;

import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Enumeration;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 *  Auto Scrolling tree
 *
 */

public class SPTreeDNDTree extends JTree {
    /**
     * Margin in pixels on each edge of the visible area, so autoscroll scrolls when the cursor
     * comes within 20 pixels of any edge.
     */
    private Insets autoscrollInsets = new Insets(20, 20, 20, 20);
    private Application application;

    /**
     * Wraps the root in a new DefaultTreeModel, so the casts to DefaultTreeModel in the editing
     * methods hold; "Angled" asks the Metal look and feel for angled connector lines.
     */
    public SPTreeDNDTree(Application application,
               DefaultMutableTreeNode root) {
        this.application = application;
        this.setAutoscrolls(true);

       
        DefaultTreeModel treemodel = new DefaultTreeModel(root); 
        this.setModel(treemodel);

        this.setRootVisible(true);
        this.setShowsRootHandles(false);
        this.putClientProperty("JTree.lineStyle", "Angled");

        this.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        this.setEditable(false);
    }

    /**
     * Same setup, but it shares a model built elsewhere, so nodes added here are seen by every
     * other view of that model.
     */
    public SPTreeDNDTree(Application application,
               DefaultTreeModel model) {
        this.application = application;
        this.setAutoscrolls(true);

        this.setModel(model); 

        this.setRootVisible(true);

       	this.putClientProperty("JTree.lineStyle", "Angled");

     
        this.setShowsRootHandles(false);

        this.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        this.setEditable(false);
    }

    /**
     * Shrinks the visible rectangle by the insets and scrolls only when the cursor lies outside
     * the result. Example: a visible area of 0,0,200x300 gives an inner area of 20,20,160x260, and
     * a cursor at (10,100) is outside it, so the 40x40 square at (-10,80) is brought into view.
     */
    public void autoscroll(Point cursorLocation) {
        Insets insets = getAutoscrollInsets();
        Rectangle outer = getVisibleRect();
        Rectangle inner = new Rectangle(outer.x + insets.left, outer.y + insets.top, outer.width -
                                        (insets.left + insets.right), outer.height - (insets.top + insets.bottom));

        if (!inner.contains(cursorLocation)) {
            Rectangle scrollRect = new Rectangle(cursorLocation.x - insets.left,
                                                 cursorLocation.y - insets.top,
                                                 insets.left + insets.right,
                                                 insets.top + insets.bottom);
            scrollRectToVisible(scrollRect);
        }
    }

    /**
     * Returns -1 for a null node or an empty path, otherwise the row that getRowForPath reports
     * after the path has been expanded and scrolled into view.
     */
    public int scrollToNode(DefaultMutableTreeNode node) {
        if (node == null)
            return -1;

        TreeNode[] tna = node.getPath();
        if (tna == null || tna.length == 0)
            return -1;

        TreePath path = new TreePath(tna);

        if (path == null)
            return -1;

        scrollPathToVisible(path);
        return getRowForPath(path);
    }

    public Insets getAutoscrollInsets() {
        return (autoscrollInsets);
    }

    /**
     * Copies the structure recursively, but each copy keeps the same user object reference, so
     * user objects are shared and not cloned; every child must be a DefaultMutableTreeNode or the
     * cast throws.
     */
    public static DefaultMutableTreeNode makeDeepCopy(DefaultMutableTreeNode node) {
        DefaultMutableTreeNode copy = new DefaultMutableTreeNode(node.getUserObject());

        Enumeration e = node.children();

        while (e.hasMoreElements()) {
            copy.add(makeDeepCopy((DefaultMutableTreeNode) e.nextElement()));
        }

        return (copy);
    }

    /**
     * Expands in pre-order, the node first and then each descendant; expanding a leaf path does
     * nothing, so the recursion ends there.
     */
    public void expandAll(DefaultMutableTreeNode node) {
        TreePath tp = new TreePath(node.getPath());
        this.expandPath(tp);	// Expand the node.

        for (int i = 0; i < node.getChildCount(); i++) {
            expandAll((DefaultMutableTreeNode) node.getChildAt(i));
        }
    }

    /**
     * @parent parent node
     * @child node to insert
     * @param show - scroll to new node if true
     */
    public void addNode(DefaultMutableTreeNode parent, DefaultMutableTreeNode child, boolean show) {
        // The old child count is the index the appended child will get, so it is read before add;
        // nodesWereInserted then lets the view show the new row.
        int i = parent.getChildCount();
        int[] ii = new int[1];

        ii[0] = i;
        parent.add(child);
        ((DefaultTreeModel) this.getModel()).nodesWereInserted(parent, ii);

        if (show) {
            TreePath treePath = new TreePath(child.getPath());
            this.scrollPathToVisible(treePath);
            this.setSelectionPath(treePath);
        }
    }


    /**
     *  Add a node in sorted order.  Uses Comparable.compareTo on the user objects
     *  to determine the order of the new node relative to other existing nodes.
     *  use addNode if the order doesn't matter.
     *
     */
    public void addNodeSorted(DefaultMutableTreeNode parent, DefaultMutableTreeNode child, boolean show) {

    	// added as first node ... then sorting is unimportant
        if (parent.getChildCount() == 0) {
            this.addNode(parent, child, show);
            return;
        }


        // ii ends as one past the last sibling that sorts at or before the child, and the loop
        // stops at the first sibling that sorts after it. Example: siblings a, c, e and child d
        // give ii 1, then 2, then a break at e, so d goes in at index 2; a child equal to a
        // sibling goes after it.
        Enumeration e = parent.children();
        int ii = 0;
        int i = 0;

        while (e.hasMoreElements()) {

            try {

                Comparable treeObject = (Comparable) ((DefaultMutableTreeNode) e.nextElement()).getUserObject();
                Comparable childObject = (Comparable) child.getUserObject();

                if (childObject.compareTo(treeObject) >= 0) {
                    ii = i + 1;
                }

                if (childObject.compareTo(treeObject) < 0) {
                    break;
                }

            } catch (Exception ex) {
            }

            i++;
        }

        ((DefaultTreeModel) this.getModel()).insertNodeInto(child, parent, ii);

        // insertNodeInto has already notified the listeners, so only the optional scroll and
        // selection remain.
        if (show) {
            TreePath treePath = new TreePath(child.getPath());
            this.scrollPathToVisible(treePath);
            this.setSelectionPath(treePath);
        }
    }

    // Remove the given node from its parent.
    public void removeNode(DefaultMutableTreeNode child) {
        ((DefaultTreeModel) this.getModel()).removeNodeFromParent(child);
    }


    // this routine will get all the children of a node to see if they are an EXACT match to the Object that the
    // node is encasing. ie. it will not check the root node.
    public boolean doesUserObjectExistAsChild(DefaultMutableTreeNode parent, DefaultMutableTreeNode child) {

        // Compares by equals, depth first, and stops at the first match; a child with a null user
        // object throws NullPointerException.
        Enumeration e = parent.children();

        while (e.hasMoreElements()) {
            DefaultMutableTreeNode cmpNode = (DefaultMutableTreeNode) e.nextElement();

            if (child.getUserObject().equals(cmpNode.getUserObject())) {
                return true;
            }

            if (doesUserObjectExistAsChild(cmpNode, child)) {
                return true;
            }


        }

        return false;
    } //doesUserObjectExistAsChild


    /**
     * Returns the first descendant in depth-first pre-order whose user object equals o, or null if
     * none does; o must not be null.
     */
    public DefaultMutableTreeNode getNodeContainingUserObject(DefaultMutableTreeNode parent, Object o) {

        Enumeration e = parent.children();

        while (e.hasMoreElements()) {
            DefaultMutableTreeNode cmpNode = (DefaultMutableTreeNode) e.nextElement();

            if (o.equals(cmpNode.getUserObject())) {
                return (cmpNode);
            }

            DefaultMutableTreeNode rn = getNodeContainingUserObject(cmpNode, o);

            if (rn != null) {
                return (rn);
            }


        }

        return (null);


    }


    /**
     * Builds a fixed sample: a root with two children, each holding three leaves, all with String
     * user objects.
     */
    public static DefaultMutableTreeNode createTestTree() {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("root");
        DefaultMutableTreeNode node1 = new DefaultMutableTreeNode("node1");
        DefaultMutableTreeNode node2 = new DefaultMutableTreeNode("node2");

        root.add(node1);
        root.add(node2);

        node1.add(new DefaultMutableTreeNode("sub1_1"));
        node1.add(new DefaultMutableTreeNode("sub1_2"));
        node1.add(new DefaultMutableTreeNode("sub1_3"));

        node2.add(new DefaultMutableTreeNode("sub2_1"));
        node2.add(new DefaultMutableTreeNode("sub2_2"));
        node2.add(new DefaultMutableTreeNode("sub2_3"));

        return (root);
    }
}
