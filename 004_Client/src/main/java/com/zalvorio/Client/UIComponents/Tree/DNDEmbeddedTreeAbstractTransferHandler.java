/*
 * Lets the user drag a node to another node in the same DNDTree, and leaves each decision to four
 * abstract hooks. When a drag starts, exportAsDrag or createTransferable records the selected node
 * and its parent in shared fields and asks canStartDrag. canImport and importData then ask
 * canPerformAction with the drop point, and importData passes the dragged node and the node under
 * the drop point to executeDrop. exportDone refreshes the old parent's subtree after a COPY and
 * reports the end of the drag through exitDragDrop. The dragged node itself serves as the
 * Transferable, so its class must implement Transferable.
 */
package com.zalvorio.Client.UIComponents.Tree;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.InputEvent;

import javax.swing.DropMode;
import javax.swing.JComponent;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

@SuppressWarnings("serial")
public abstract class DNDEmbeddedTreeAbstractTransferHandler extends TransferHandler {
	
	private DNDTree tree;
	/**
	 * Set when a drag starts and read again by canImport, importData and exportDone; it is not
	 * cleared after the drag.
	 */
	private DefaultMutableTreeNode draggedNode;
	/**
	 * Null when the dragged node is the root, and exportDone then takes its else branch.
	 */
	private DefaultMutableTreeNode draggedNodeParent;
	private DataFlavor dataFlavor;
	
	/**
	 * Passed as exitType to exitDragDrop: EXIT_SOURCE_DRAG_N_DROP when exportDone sees a COPY with
	 * a known parent, and EXIT_SOURCE_DROP otherwise.
	 */
	private final static int EXIT_SOURCE_DROP = 1;
	private final static int EXIT_SOURCE_DRAG_N_DROP = 2;
	
	private int iaction;
	
	protected DNDEmbeddedTreeAbstractTransferHandler(DNDTree tree, int iaction, DataFlavor dataFlavor) {
		super("tree-d-n-d");
		this.tree = tree;
		// With DropMode.ON the drop location is a row rather than a gap between rows, which
		// matches importData's lookup of the node under the drop point.
		this.tree.setDropMode(DropMode.ON);
		this.tree.setDragEnabled(true);
		this.dataFlavor = dataFlavor;
		this.iaction = iaction;
	}
	
	public DNDTree getTree() {
		return this.tree;
	}
	
	public DefaultMutableTreeNode getDraggedNode() {
		return this.draggedNode;
	}
	
	public void setDraggedNode(DefaultMutableTreeNode draggedNode) {
		this.draggedNode = draggedNode;
	}
	
	public DefaultMutableTreeNode getDraggedNodeParent() {
		return this.draggedNodeParent;
	}
	
	public void setDraggedNodeParent(DefaultMutableTreeNode draggedNodeParent) {
		this.draggedNodeParent = draggedNodeParent;
	}
	
	@Override
	public void exportAsDrag(JComponent comp, InputEvent e, int action) {
		// Only the lead selection path is dragged, and with no selection no drag is started.
		TreePath path = tree.getSelectionPath();
        if (path != null) {
			draggedNode = (DefaultMutableTreeNode) path.getLastPathComponent();
			draggedNodeParent = (DefaultMutableTreeNode) draggedNode.getParent();
			if(!canStartDrag(tree,draggedNode,draggedNodeParent,action)) // Give the subclass a chance to cancel the drag
				return;
			super.exportAsDrag(comp, e, action);
        }
	}
	
	@Override
	public int getSourceActions(JComponent c) {
		// COPY is the only source action offered, and it is also the only action that exportDone
		// treats as a finished drop.
		return COPY;
	}
	
	@Override
	public boolean canImport(TransferHandler.TransferSupport support) {
		// Stops Swing from painting its own drop-location indicator.
		support.setShowDropLocation(false);
		// Swing calls canImport repeatedly while the drag moves over the tree, so canPerformAction
		// runs on every move with the current point.
		boolean ret = (support.isDrop() && support.isDataFlavorSupported(dataFlavor) &&
				canPerformAction(tree,draggedNode, support.getDropAction(),support.getDropLocation().getDropPoint()));
		return ret;
	}
	
	@Override
	protected Transferable createTransferable(JComponent c) {
		TreePath path = tree.getSelectionPath();
        if (path != null) {
			// Called by Swing when the drag gesture begins, and repeats the selection capture from
			// exportAsDrag with COPY as the action.
			draggedNode = (DefaultMutableTreeNode) path.getLastPathComponent();
			draggedNodeParent = (DefaultMutableTreeNode) draggedNode.getParent();
			if(!canStartDrag(tree,draggedNode,draggedNodeParent, COPY)) // Give the subclass a chance to cancel the drag
				return null;
			// The node object is handed over as the Transferable, and the cast fails if the node
			// class does not implement Transferable.
			return (Transferable)draggedNode;
        }
		return null;
	}
	
	@Override
	public void exportDone(JComponent source, Transferable data, int action) {
		// A COPY with a known parent counts as a completed drop: the old parent's subtree is
		// redrawn and exitDragDrop gets dropped=true. Any other outcome, such as a cancelled drag
		// with action NONE or a dragged root, reports dropped=false.
		if ((action == COPY) && (draggedNodeParent != null)) {
			((DefaultTreeModel)tree.getModel()).nodeStructureChanged(draggedNodeParent);
			exitDragDrop(tree,draggedNode,action,true,DNDEmbeddedTreeAbstractTransferHandler.EXIT_SOURCE_DRAG_N_DROP);
		} else {
			exitDragDrop(tree,draggedNode,action,false,DNDEmbeddedTreeAbstractTransferHandler.EXIT_SOURCE_DROP);
		}
	}
	
	@Override
	public boolean importData(TransferHandler.TransferSupport support) {
		try {
			int action = support.getDropAction();
			// Uses the node captured at drag start rather than support.getTransferable(), so the
			// drop is expected to come from a drag in this same tree.
			Transferable transferable = (Transferable)draggedNode;
			Point pt = support.getDropLocation().getDropPoint();
			if (!transferable.isDataFlavorSupported(dataFlavor) ||
						!canPerformAction(tree,draggedNode, action,pt)) {
				return false;
			}
			// If the point lies over no row, pathTarget is null and the next lines fail; the catch
			// below then turns that into false.
			TreePath pathTarget = tree.getPathForLocation(pt.x,pt.y);
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)transferable.getTransferData(dataFlavor);
			DefaultMutableTreeNode newParentNode = (DefaultMutableTreeNode)pathTarget.getLastPathComponent();
			return executeDrop(tree, node, newParentNode, action);
		} catch (Exception e) {
			// Any failure in the drop, such as a bad cast or no target row, is printed and the
			// drop is reported as not done.
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Subclass hooks, called in this order: canStartDrag when the drag begins, canPerformAction on
	 * each drag-over and again on drop, executeDrop once for each accepted drop, and exitDragDrop
	 * when the drag ends.
	 */
	public abstract boolean canStartDrag(DNDTree tree,DefaultMutableTreeNode node,DefaultMutableTreeNode parentNode,int action);
	public abstract boolean canPerformAction(DNDTree tree,DefaultMutableTreeNode node, int action,Point pt);
	public abstract boolean executeDrop(DNDTree tree,DefaultMutableTreeNode node, DefaultMutableTreeNode newParentNode,int action);
	public abstract void exitDragDrop(DNDTree tree,DefaultMutableTreeNode node, int action,boolean dropped,int exitType);
	
}
