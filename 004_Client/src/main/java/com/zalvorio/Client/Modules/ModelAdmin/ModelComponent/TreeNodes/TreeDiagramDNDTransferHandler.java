package com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.TreeNodes;

import com.zalvorio.Client.UIComponents.Tree.DNDEmbeddedTreeAbstractTransferHandler;
import com.zalvorio.Client.UIComponents.Tree.DNDTree;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;
import com.zalvorio.ClientServer.Utilities.TreeUtilities;

import java.awt.Point;
import java.util.Iterator;

import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/** Drag and Drop transfer handler to support drag and drop inside the tree diagram.
 * @see TableToTreeDiagramTransferHandler for the class that supports drag and drop from a
 * TreeDiagramTable to the tree diagram.
 **/

public class TreeDiagramDNDTransferHandler extends DNDEmbeddedTreeAbstractTransferHandler {

private TreeDiagram treeDiagram;
private TreeNodeContainer lastNodeHighlighted = null;
private boolean selectNodeOnDrag = false;

  public TreeDiagramDNDTransferHandler(TreeDiagram tree) {
    super(tree,  TransferHandler.COPY, TreeNodeContainer.dataFlavor);
    this.treeDiagram = tree;
  }

  public boolean canStartDrag(DNDTree tree, final DefaultMutableTreeNode draggedNode, DefaultMutableTreeNode draggedNodeParent, int action) {
    if (action != TransferHandler.COPY) return false;
    if (!(draggedNode instanceof TreeNodeContainer)) return false;
    final TreeNodeContainer tnc = (TreeNodeContainer)draggedNode;
    // Ids 1 and below cannot be dragged; canDrop treats id 1 as the root.
    if (tnc.getTreeNode().getNodeUniqueId() <= 1) return false;
    return true;
  }

  /** Returns whether the dragged node can be dropped at the given location.
    * The target node is the node where the user wants to drop the node.
   **/
  public boolean canPerformAction(DNDTree target, DefaultMutableTreeNode draggedNode, int action, Point location) {
    if (draggedNode == null) return false;
    if (!(draggedNode instanceof TreeNodeContainer)) return false;

    TreeNodeContainer tnc = (TreeNodeContainer)draggedNode;
    
    // Null when the pointer is over empty space, which clears any highlight and refuses the drop.
    TreePath pathTarget = target.getPathForLocation(location.x, location.y); //where is the mouse pointer
    if (pathTarget == null)  { //selecting empty space under last visible node or dragged upwards while still in same window
      highLightNode(null, false);
      return false;
    }
    this.highLightNode(pathTarget, true);

    // A single node is checked directly; a temporary parent from the table is accepted only if
    // every child could be dropped, so one bad child rejects the whole set.
    if ((action == TransferHandler.COPY) && (!tnc.isTemporaryParent())) {
      return this.canDrop(tnc);
    } else if ((action == TransferHandler.COPY) && (tnc.isTemporaryParent())) {
      Iterator i = tnc.getAllChildren().iterator();
      while (i.hasNext()) {
        TreeNodeContainer child = (TreeNodeContainer)i.next();
        if (this.canDrop(child) == false) return false;
      }
      return true;
    } else {
      return false;
    }

  }

  /** Moves the dragged node(s) under the drop node.
    * draggedNode -> node which the user want to move
    * droppedNode -> node which the user wants dropped node to be connected
   **/
  public boolean executeDrop(DNDTree target, DefaultMutableTreeNode draggedNode, DefaultMutableTreeNode dropNode, int action) {

    // With select-on-drag the selection stays on the drop target instead of being cleared.
    if (!this.isSelectNodeOnDrag()) this.highLightNode(null, false); //clear the highlight

    if (action != TransferHandler.COPY) return false;
    if (!(draggedNode instanceof TreeNodeContainer)) return false;
    if (!(dropNode instanceof TreeNodeContainer)) return false;

    TreeNodeContainer dragContainer = (TreeNodeContainer)draggedNode;
    TreeNodeContainer dropContainer = (TreeNodeContainer)dropNode;

    // Selecting the drop node first leaves it selected after the move.
    treeDiagram.setSelectedNode(dropContainer);
    if (!dragContainer.isTemporaryParent()) {
      return treeDiagram.moveNode(dragContainer, dropContainer, true);
    } else {
      TreeNodeContainer parent = null;
      Iterator i = dragContainer.getAllChildren().iterator();
      while (i.hasNext()) {
        TreeNodeContainer child = (TreeNodeContainer)i.next();
        // Holds the parent of the last child moved; refreshTree receives only that one old parent
        // even when children came from different parents.
        parent = (TreeNodeContainer)child.getParent(); //needed in order to refresh correctly
        // Refresh is deferred to the single refreshTree call below rather than done per child.
        treeDiagram.moveNode(child, dropContainer, false);
      }
      treeDiagram.refreshTree(dropContainer, parent, false);
      return true;
    }

  }

  public void exitDragDrop(DNDTree tree, DefaultMutableTreeNode draggedNode, int action, boolean success, int source) {
    if (!this.isSelectNodeOnDrag()) this.highLightNode(null, false); //clear the highlight

    // Expands the dragged node's new parent so the moved node stays visible.
    if (success == true) TreeUtilities.openNode(tree, (DefaultMutableTreeNode)draggedNode.getParent());
  }

  private boolean canDrop(TreeNodeContainer draggedNode) {
    if (draggedNode == null) return false;

    // The target comes from the mouse position held by the diagram, not from the location passed
    // to canPerformAction.
    TreeNodeContainer targetNode = treeDiagram.getTreeNodeContainerUnderMouse();

    if (targetNode == null) return false; //Can't drop on empty space
    if (targetNode.equals(draggedNode)) return false; //Can't drop on to itself
    if (targetNode.equals(draggedNode.getParent())) return false; //Can't drop on to its already parent

    // Walking the root path of the target rejects drops onto the dragged node's own descendants,
    // which would create a cycle.
    TreePath path = new TreePath(treeDiagram.getTreeModel().getPathToRoot(targetNode));
    for (int i = 0; i < path.getPathCount(); i++) {
      if (path.getPathComponent(i).equals(draggedNode)) return false; //Can't drop on to its descendant
    }

    //When dropping on the root node, the dragged node must be a element item
    if (targetNode.getTreeNode().getNodeUniqueId() == 1 && !draggedNode.getTreeNode().isElementItem()) return false;

    return true;
  }

  /**
   * When selectNodeOnDrag is set, the tree selection shows the target instead of the highlight
   * flag.
   */
  private void highLightNode(TreePath path, boolean state) {

    //the parameter state denotes whether the node should be high lighted or reset back to normal.

    if (selectNodeOnDrag) {
      if (path == null)
        treeDiagram.setSelectionPath(null);
      else
        treeDiagram.setSelectionPath(path);
      return;
    }

    if ((path != null) && (path.getLastPathComponent() != null)) { //mouse is over a node

      TreeNodeContainer tnc = (TreeNodeContainer)path.getLastPathComponent();

      // Only one node keeps the highlight: the previous one is reset when the pointer moves to
      // another.
      if (lastNodeHighlighted != null) {
        //reset the last highlighted node back to normal, if it differs of the active highlighted node
        if (!lastNodeHighlighted.equals(tnc) && lastNodeHighlighted.getTreeNode().isHighlighted()) { //test the highlight flag first, to save performance

          lastNodeHighlighted.getTreeNode().setHighlighted(false);
          treeDiagram.getTreeModel().nodeChanged(lastNodeHighlighted);
        }
      }

      if (tnc == null) {
        return;
      }

      //test the highlight flag first, to save performance
      if (tnc.getTreeNode().isHighlighted() != state) { //set the node state only if differs from the new state

        tnc.getTreeNode().setHighlighted(state);
        //force the JTree to refresh its display of that node
        treeDiagram.getTreeModel().nodeChanged(tnc);
        // Updated only when the state actually changes, so an already-highlighted node is still
        // tracked from earlier.
        lastNodeHighlighted = tnc;
      }
    } else { //cursor is over upper left or empty space (eg: dragged the node to space under the tree tables)
      //reset the last highlighted node back to normal
      if (lastNodeHighlighted != null && lastNodeHighlighted.getTreeNode().isHighlighted()) {
        lastNodeHighlighted.getTreeNode().setHighlighted(false);
        treeDiagram.getTreeModel().nodeChanged(lastNodeHighlighted);
      }
      return;
    }
  }

  public boolean isSelectNodeOnDrag() {
    return selectNodeOnDrag;
  }

  public void setSelectNodeOnDrag(boolean selectNodeOnDrag) {
    this.selectNodeOnDrag = selectNodeOnDrag;
  }

}
