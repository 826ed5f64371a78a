package com.zalvorio.Client.Modules.Salary.SalaryPlan.EmployeePositionComponent.DNDTree;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Drag and drop of nodes between and within SPTreeDNDTrees. Each tree gets its own handler, which
 * starts drags from it and takes drops on it; the node being dragged is shared by all handlers, so
 * a node dragged from one tree can be dropped on another. Subclasses decide what may be dragged,
 * where it may go and what a drop does.
 */
public abstract class SPTreeDefaultTreeTransferHandler implements DragGestureListener, DragSourceListener, DropTargetListener {

    private static final DataFlavor NODE_FLAVOR = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType, "Tree node");

    /**
     * The node being dragged, null when no drag is on
     */
    private static DefaultMutableTreeNode draggedNode;

    private SPTreeDNDTree tree;
    private DragSource dragSource;
    private DropTarget dropTarget;

    public SPTreeDefaultTreeTransferHandler(SPTreeDNDTree tree, int action) {
        this.tree = tree;
        dragSource = new DragSource();
        dragSource.createDefaultDragGestureRecognizer(tree, action, this);
        dropTarget = new DropTarget(tree, action, this);
    }

    public SPTreeDNDTree getTree() {
        return tree;
    }

    /**
     * @return true if the node may be dragged from the tree
     */
    public abstract boolean canStartDrag(SPTreeDNDTree tree, DefaultMutableTreeNode draggedNode, DefaultMutableTreeNode draggedNodeParent, int action);

    /**
     * @return true if the dragged node may be dropped on the target tree at the location
     */
    public abstract boolean canPerformAction(SPTreeDNDTree targetTree, DefaultMutableTreeNode draggedNode, int action, Point location);

    /**
     * @return true if the drop was carried out
     */
    public abstract boolean executeDrop(SPTreeDNDTree targetTree, DefaultMutableTreeNode draggedNode, DefaultMutableTreeNode targetNode, int action);

    public void dragGestureRecognized(DragGestureEvent dge) {
        TreePath path = tree.getSelectionPath();
        if (path == null || !(path.getLastPathComponent() instanceof DefaultMutableTreeNode))
            return;
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
        DefaultMutableTreeNode parent = (DefaultMutableTreeNode) node.getParent();
        if (!canStartDrag(tree, node, parent, dge.getDragAction()))
            return;
        draggedNode = node;
        dragSource.startDrag(dge, DragSource.DefaultCopyDrop, new NodeTransferable(node), this);
    }

    public void dragEnter(DropTargetDragEvent dtde) {
        dragOver(dtde);
    }

    public void dragOver(DropTargetDragEvent dtde) {
        tree.autoscroll(dtde.getLocation());
        if (draggedNode != null && canPerformAction(tree, draggedNode, dtde.getDropAction(), dtde.getLocation()))
            dtde.acceptDrag(dtde.getDropAction());
        else
            dtde.rejectDrag();
    }

    public void dropActionChanged(DropTargetDragEvent dtde) {
        dragOver(dtde);
    }

    public void dragExit(DropTargetEvent dte) {
    }

    public void drop(DropTargetDropEvent dtde) {
        Point location = dtde.getLocation();
        int action = dtde.getDropAction();
        TreePath path = tree.getPathForLocation(location.x, location.y);
        if (draggedNode == null || path == null || !canPerformAction(tree, draggedNode, action, location)) {
            dtde.rejectDrop();
            dtde.dropComplete(false);
            return;
        }
        dtde.acceptDrop(action);
        boolean done = executeDrop(tree, draggedNode, (DefaultMutableTreeNode) path.getLastPathComponent(), action);
        dtde.dropComplete(done);
    }

    public void dragEnter(DragSourceDragEvent dsde) {
    }

    public void dragOver(DragSourceDragEvent dsde) {
    }

    public void dropActionChanged(DragSourceDragEvent dsde) {
    }

    public void dragExit(DragSourceEvent dse) {
    }

    public void dragDropEnd(DragSourceDropEvent dsde) {
        draggedNode = null;
    }

    /**
     * Carries the dragged node inside this JVM
     */
    private static class NodeTransferable implements Transferable {
        private DefaultMutableTreeNode node;

        NodeTransferable(DefaultMutableTreeNode node) {
            this.node = node;
        }

        public DataFlavor[] getTransferDataFlavors() {
            return new DataFlavor[] {NODE_FLAVOR};
        }

        public boolean isDataFlavorSupported(DataFlavor flavor) {
            return NODE_FLAVOR.equals(flavor);
        }

        public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
            if (!isDataFlavorSupported(flavor))
                throw new UnsupportedFlavorException(flavor);
            return node;
        }
    }
}
