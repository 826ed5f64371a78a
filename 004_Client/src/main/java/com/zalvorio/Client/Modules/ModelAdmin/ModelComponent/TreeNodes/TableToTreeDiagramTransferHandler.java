/*
 * Lets the rows selected in a tree diagram table be dragged into the tree diagram as a copy, while
 * this handler itself never accepts a drop. createTransferable gathers the selected containers and
 * gives them to the tree diagram's handler through setDraggedNode, so that handler's drop logic
 * sees them. exportDone passes the end of the drag on to that same handler. dragInProgress is true
 * from exportAsDrag until exportDone.
 */
package com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.TreeNodes;

import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.InputEvent;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

//Transfer handler used to drag & drop from table to tree diagram a set of
//tree nodes
public class TableToTreeDiagramTransferHandler extends TransferHandler {

private TreeDiagramDNDTransferHandler treeDiagramTH;
private TreeDiagramTableModel tableModel;
private boolean dragInProgress;

  public TableToTreeDiagramTransferHandler(TreeDiagramTableModel tableModel, TreeDiagramDNDTransferHandler treeDiagramTH) {
    super("table-to-tree-d-n-d");
    this.treeDiagramTH = treeDiagramTH;
    this.tableModel = tableModel;
  }

  public void exportAsDrag(JComponent c, InputEvent e, int action) {
    // The flag is set only after the superclass has started the drag, so isDragInProgress stays
    // false if that call throws.
    super.exportAsDrag(c, e, action);
    dragInProgress = true;
  }

  public Transferable createTransferable(JComponent c) {
    TreeNodeContainer tnc = new TreeNodeContainer(new TreeNode(null, 0));
    // Flagging the wrapper as a temporary parent makes TreeDiagramDNDTransferHandler check and
    // move each child on its own, not the wrapper node.
    tnc.setTemporaryParent(true);

    Iterator i = tableModel.getSelectedTreeNodeContainers().iterator();
    while (i.hasNext())  {
      TreeNodeContainer child = (TreeNodeContainer)i.next();
      tnc.getElementChildren().addElement(child);
    }
    treeDiagramTH.setDraggedNode(tnc); //Important: tells the drag and drop transfer handler which node was dragged
    return (Transferable)tnc;
  }

  public boolean canImport(JComponent comp, DataFlavor[] transferFlavors) {
    // The table is only a drag source; every drop onto it is refused.
    return false;
  }

  public int getSourceActions(JComponent c) {
    return COPY;
  }

  public void exportDone(JComponent source, Transferable data, int action){
    treeDiagramTH.exportDone(source, data, action);
    dragInProgress = false;
  }

  public boolean isDragInProgress() {
    return dragInProgress;
  }

}
