/*
 * Builds and maintains a navigator tree of node containers. An invisible root holds one top node
 * named after the tree, and folders and navigator-object nodes sit below it. Whole-tree operations
 * first collect every container in pre-order through getAllNodes or getChildNodes, then act on
 * that list. This lets nodes be removed during a pass without disturbing the walk.
 */
package com.zalvorio.ClientServer.Data.NavigatorTree;

import com.zalvorio.ClientServer.Interfaces.NavigatorObject;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NavigatorTree implements Serializable, XMLConvert, Comparable {
    private static final long serialVersionUID = 50000;
    private String treeId;
    /**
     * Kept for callers that hand out node ids; nothing in this class reads or raises it.
     */
    private int nodeUniqueIdHighWater = 0;
    private boolean folderStructureChanged = false;
    private NavigatorTreeNodeContainer root;
    private NavigatorTreeNodeContainer topNode;
    private ArrayList<NavigatorTreeNode> nodes = new ArrayList<NavigatorTreeNode>();
    /**
     * A flag set by callers to mark the nodes list as built; this class never reads it.
     */
    private boolean isNodes= false;


    public NavigatorTree(String treeId) {
        this.treeId = treeId;
        // The root uses id -1 and the top node id 0. Only the top node's tree node goes into
        // nodes; the root is never listed there.
        NavigatorTreeNode rootNode = new NavigatorTreeNode(this, -1);
        rootNode.setNodeDescription(treeId +"ROOT");
        root = new NavigatorTreeNodeContainer(rootNode, true);
        NavigatorTreeNode tn = new NavigatorTreeNode(this, 0);
        tn.setNodeDescription(treeId);
        topNode = new NavigatorTreeNodeContainer(tn, true);
        root.add(topNode);
        nodes.add(tn);
    }

    /**
     * Re-sorts the children of folders and of the root; navigator-object nodes are skipped.
     */
    public void resortNodes() {
       for (NavigatorTreeNodeContainer node : getAllNodes()) {
          NavigatorTreeNode ntn = node.getTreeNode();
          if (ntn == null) continue;
          if (ntn.isNavigatorObject()) continue;
          node.sortChildren();
       }
    }
   
    /**
     * Trees are ordered and compared for equality by tree id, ignoring case. Any non-tree object
     * gives -1.
     */
    public int compareTo(Object obj) {
        if (!(obj instanceof NavigatorTree)) return -1;
        return getTreeId().compareToIgnoreCase(((NavigatorTree) obj).getTreeId());
    }

    public boolean equals(Object o) {
        if (compareTo(o) == 0) return true;
        return false;
    }

    public String getTreeId() {
        return treeId;
    }

    public void setTreeId(String treeId) {
      this.treeId = treeId;
      // Keeps the top node's label in step with the new id; the root's label still holds the old
      // id.
      topNode.getTreeNode().setNodeDescription(treeId);
    }

    public boolean fromXML(String xml) {
        return false;
    }

    public String toXML() {
        return "";
    }

    public String toString() {
        return getTreeId();
    }

    public int getNodeUniqueIdHighWater() {
        return nodeUniqueIdHighWater;
    }

    public void setNodeUniqueIdHighWater(int nodeUniqueIdHighWater) {
        this.nodeUniqueIdHighWater = nodeUniqueIdHighWater;
    }

    public NavigatorTreeNodeContainer getRoot() {
        return root;
    }

    public void setRoot(NavigatorTreeNodeContainer root) {
        this.root = root;
    }


    public ArrayList<NavigatorTreeNode> getNodes() {
        return nodes;
    }

    public void setNodes(ArrayList<NavigatorTreeNode> nodes) {
        this.nodes = nodes;
    }

    public boolean isNodesBuilt() {
        return isNodes;
    }

    public void setNodesBuilt(boolean isNodes) {
        this.isNodes = isNodes;
    }

    public NavigatorTreeNodeContainer getTopNode() {
        return topNode;
    }

    public void setTopNode(NavigatorTreeNodeContainer topNode) {
        this.topNode = topNode;
    }

    public boolean isFolderStructureChanged() {
        return folderStructureChanged;
    }

    public void setFolderStructureChanged(boolean folderStructureChanged) {
        this.folderStructureChanged = folderStructureChanged;
    }
    
    /**
     * With allExceptThese false, removes nodes whose object is in the list; with true, removes
     * those whose object is not. Matching uses the list's contains, so it relies on the objects'
     * equals.
     */
    public void removeNavigatorObjects(List<? extends NavigatorObject> navigatorObjects, boolean allExceptThese) {
       // Get all nodes...
       for (NavigatorTreeNodeContainer node : getAllNodes()) {
          NavigatorTreeNode ntn = node.getTreeNode();
          if (ntn == null) continue;
          if (!ntn.isNavigatorObject()) continue;
          NavigatorObject no = ntn.getNavigatorObject();
          if (no == null) continue;
          // Removal happens while iterating a list built beforehand, so descendants of a removed
          // node are still visited and may also be removed from their own parent.
          if (navigatorObjects.contains(no) && !allExceptThese) node.removeFromParent();
          if (!navigatorObjects.contains(no) && allExceptThese) node.removeFromParent();
       }
    }

   /**
    * Pre-order list with the root first, then each subtree depth-first.
    */
   private List<NavigatorTreeNodeContainer> getAllNodes() {
      List<NavigatorTreeNodeContainer> allNodes = getChildNodes(getRoot());
      allNodes.add(0, getRoot());
      return allNodes;
   }

   private List<NavigatorTreeNodeContainer> getChildNodes(NavigatorTreeNodeContainer top) {
      List<NavigatorTreeNodeContainer> children = new ArrayList<NavigatorTreeNodeContainer>();
      for (NavigatorTreeNodeContainer child : top.getChildren()) {
         children.add(child);
         children.addAll(getChildNodes(child));
      }
      return children;
   }

   /**
    * Starts below topNode, so the top node itself is never removed. The list is built before any
    * removal, so a folder emptied in this pass is only caught on the next.
    */
   private int removeEmptyFolders() {
      List<NavigatorTreeNodeContainer> children = getChildNodes(topNode);
      // Remove any folders that have no kids...
      int noRemoves = 0;
      for (NavigatorTreeNodeContainer child : children) {
         if (child.getTreeNode() == null) continue;
         if (child.getTreeNode().isNavigatorObject()) continue;
         if (child.getChildren().isEmpty()) {
            child.removeFromParent();
            noRemoves++;
         }
      }
      return  noRemoves;
   }

   /**
    * Repeats passes until one removes nothing. For folder A holding only an empty folder B, pass 1
    * removes B, pass 2 removes A, and pass 3 removes none and stops.
    */
   public void removeEmptyPaths() {
      int noRemoves = 0;
      do {
         noRemoves = removeEmptyFolders();
      } while (noRemoves > 0);
   }
   
}
