/*
 * Lets the find feature search a JTree through the SearchableList interface. startSearch snapshots
 * all tree nodes into a list, and search and select work by index into that snapshot. Until
 * startSearch runs, the list is empty, so search finds nothing and select has no valid index. A
 * match found by search is only marked as the rollover node, and only on a TreeDiagram; select
 * expands the node's path, scrolls to it and selects it.
 */
package com.zalvorio.Client.UIComponents.Tree;

import com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.TreeNodes.TreeDiagram;
import com.zalvorio.Client.UIComponents.Find.SearchableList;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;
import com.zalvorio.ClientServer.Interfaces.Searchable;
import com.zalvorio.ClientServer.Utilities.TreeUtilities;

import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class TreeSearcher implements SearchableList {
    private JTree tree;
    /**
     * Indices returned by search refer to this snapshot and stay valid only until startSearch
     * rebuilds it.
     */
    private Vector<DefaultMutableTreeNode> nodesList = new Vector<DefaultMutableTreeNode>();

    public TreeSearcher(JTree tree) {
        this.tree = tree;
    }

    public void startSearch() {
        this.nodesList = TreeUtilities.getAllNodes(getTree());
    }

    public void select(int index) {
        // elementAt throws for an index outside the snapshot; the null check only covers null
        // entries.
        DefaultMutableTreeNode mtn = nodesList.elementAt(index);
        if (mtn == null)
            return;
        TreePath path = new TreePath(mtn.getPath());
        getTree().expandPath(path);
        getTree().scrollPathToVisible(path);
        // In single-selection mode the path replaces the selection; otherwise it is added, so
        // earlier selections stay.
        if (tree.getSelectionModel().getSelectionMode() == TreeSelectionModel.SINGLE_TREE_SELECTION)
            getTree().setSelectionPath(path);
        else
            getTree().getSelectionModel().addSelectionPath(path);
        getTree().repaint();
    }

    public int search(int startIndex, String searchString, boolean isCaseSensitive, boolean isStartsWith) {
        // A negative start or one past the end begins at 0. With 5 nodes and start 3, indices 3
        // and 4 are scanned, then 0, 1 and 2, and the first match's snapshot index is returned.
        int s = startIndex < 0 ? 0 : startIndex;
        if (s >= nodesList.size())
            s = 0;
        for (int r = s; r < nodesList.size(); r++) {
            DefaultMutableTreeNode tn = nodesList.elementAt(r);
            if (isMatch(tn, searchString, isCaseSensitive, isStartsWith)) {
                highlightRow(tn);
                return r;
            }
        }
        // A scan that began at 0 has already covered the whole list.
        if (s <= 0)
            return -1;
        for (int r = 0; r < s; r++) {
            DefaultMutableTreeNode tn = nodesList.elementAt(r);
            if (isMatch(tn, searchString, isCaseSensitive, isStartsWith)) {
                highlightRow(tn);
                return r;
            }
        }
        return -1;
    }

    public void highlightRow(DefaultMutableTreeNode tn) {
        // Highlighting applies only to a TreeDiagram holding TreeNodeContainer nodes; otherwise
        // search still returns the index but nothing changes on screen.
        if (!(getTree() instanceof TreeDiagram))
            return;
        if (!(tn instanceof TreeNodeContainer))
            return;
        TreeDiagram treeDiagram = (TreeDiagram) getTree();
        TreeNodeContainer tnc = (TreeNodeContainer) tn;
        TreePath path = new TreePath(tnc.getPath());
        getTree().expandPath(path);
        getTree().scrollPathToVisible(path);
        // Marks the node as rollover without changing the selection.
        treeDiagram.setRolloverNode(tnc);
        getTree().repaint();
    }

    private boolean isMatch(Object o, String searchString, boolean isCaseSensitive, boolean isStartsWith) {
        if (o == null)
            return false;
        // Nodes that implement Searchable decide matching themselves; all others are matched on
        // their toString text.
        if (o instanceof Searchable) {
            Searchable searchable = (Searchable) o;
            return searchable.isMatch(searchString, isCaseSensitive, isStartsWith);
        }
        String s = o.toString();
        String ss = searchString;
        // Case is ignored by upper-casing both sides with the default locale.
        if (!isCaseSensitive) {
            ss = ss.toUpperCase();
            s = s.toUpperCase();
        }
        // && binds tighter than ||, so this is a prefix test when isStartsWith and a substring
        // test otherwise. An empty search string matches every node.
        if (isStartsWith && s.startsWith(ss) || (!isStartsWith && s.indexOf(ss) >= 0))
            return true;
        return false;
    }

    public int getSelectedItemCount() {
        return getTree().getSelectionCount();
    }

    public int getItemCount() {
        // Counts the JTree's currently visible rows, which can be fewer than the nodes in the
        // snapshot.
        return getTree().getRowCount();
    }

    public void endSearch() {
    }

    public JTree getTree() {
        return tree;
    }

    @Override
    public boolean isPopup() {
        return false;
    }

    @Override
    public boolean isPopupVisible() {
        return false;
    }

    @Override
    public void setPopupVisible() {
    }

    @Override
    public JComponent getComponent() {
        return tree;
    }
}
