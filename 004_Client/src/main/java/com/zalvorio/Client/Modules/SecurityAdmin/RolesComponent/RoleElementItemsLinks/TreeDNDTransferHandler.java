/*
 * Lets the user drag element items onto role nodes of the tree table, either from the tree table
 * itself or from the two allocation tables, and links each newly placed item to the target role. A
 * drag gesture on any of the three components builds an ElementItemsTransferable of tree nodes or
 * bare element items, and records which kind it is in fromTree. canPerformAction checks every
 * hover and drop. drop then hands the data to executeTreeDrop or executeTableDrop, which insert
 * sorted child nodes, create or reuse the role's ObjectSecurity through the tree table model, and
 * select the new rows.
 */
package com.zalvorio.Client.Modules.SecurityAdmin.RolesComponent.RoleElementItemsLinks;

import com.zalvorio.Client.Modules.SecurityAdmin.SecurityAdminDataModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.SecurityAdmin.Role;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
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
import java.awt.dnd.MouseDragGestureRecognizer;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class TreeDNDTransferHandler
        implements DragGestureListener, DragSourceListener, DropTargetListener {
    private SecurityAdminDataModel dm;
    private RoleElementItemsTreeTableModel treeTableModel;
    private AllocationInfoTableModel allocationTableModel;
    private AllocationInfoTableModel unAllocationTableModel;

    private DragSource dragSource;
    private DropTarget dropTarget;
    private DataFlavor dataFlavor;

    /**
     * Set when a drag starts and read by canPerformAction and drop, so the transfer data is cast
     * to tree nodes (true) or element items (false) to match what the gesture packed.
     */
    private boolean fromTree;

    /**
     * treeTableModel.getTable() must already return the table here, because the drag recognizer
     * and the drop target are both attached to it.
     */
    public TreeDNDTransferHandler(SecurityAdminDataModel dm, RoleElementItemsTreeTableModel treeTableModel, AllocationInfoTableModel allocationTableModel, AllocationInfoTableModel unAllocationTableModel, DataFlavor dataFlavor) {
        this.dm = dm;
        this.treeTableModel = treeTableModel;
        this.allocationTableModel = allocationTableModel;
        this.unAllocationTableModel = unAllocationTableModel;
        this.dataFlavor = dataFlavor;

        dragSource = new DragSource();
        // All three components can start a copy drag, but only the tree table is made a drop
        // target, so items always land in the tree.
        dragSource.createDefaultDragGestureRecognizer(treeTableModel.getTable(), DnDConstants.ACTION_COPY, this);
        dragSource.createDragGestureRecognizer(MouseDragGestureRecognizer.class, allocationTableModel.getBaseTable(), DnDConstants.ACTION_COPY, this);
        dragSource.createDragGestureRecognizer(MouseDragGestureRecognizer.class, unAllocationTableModel.getBaseTable(), DnDConstants.ACTION_COPY, this);

        dropTarget = new DropTarget(treeTableModel.getTable(), DnDConstants.ACTION_COPY, this);
    }

    // --- DragGestureListener --------------------------------------
    public void dragGestureRecognized(DragGestureEvent dge) {
        Transferable transferable = null;

        // Whichever of the three components fired the gesture decides how the transferable is
        // built and which fromTree value the later drop will see.
        if (dge.getComponent().equals(treeTableModel.getTable())) {
            transferable = getTreeSourceTransferable();
            setFromTree(true);
        }

        if (dge.getComponent().equals(allocationTableModel.getBaseTable())) {
            transferable = getTableSourceTransferable(allocationTableModel);
            setFromTree(false);
        }

        if (dge.getComponent().equals(unAllocationTableModel.getBaseTable())) {
            transferable = getTableSourceTransferable(unAllocationTableModel);
            setFromTree(false);
        }

        // A null transferable means the tree selection held a row without an element item, so no
        // drag is started.
        if (transferable == null) return;

        dragSource.startDrag(dge, null, null, // No custom cursors
                new Point(0, 0),  // No drag offset
                transferable,     // The data to transfer
                this);            // This handler is the DragSourceListener
    }

    /**
     * Gathers the selected tree rows as nodes, keeping one node per element item. If the same item
     * is selected under two roles, only the first node is packed. Returns null as soon as any
     * selected row has no element item, such as a role node.
     */
    private Transferable getTreeSourceTransferable() {
        Transferable transferable = null;
        int[] selectedRows = treeTableModel.getTable().getSelectedRows();

        Vector<RoleElementItemTreeNode> selectedNodes = new Vector<RoleElementItemTreeNode>();
        Vector<ElementItem> selectedItems = new Vector<ElementItem>();

        for (int i = 0; i < selectedRows.length; i++) {
            TreePath pathTarget = treeTableModel.getTable().getPathForRow(selectedRows[i]);
            RoleElementItemTreeNode treeNode = (RoleElementItemTreeNode) pathTarget.getLastPathComponent();
            ElementItem ei = treeNode.getElementItem();

            if (ei == null) return transferable;

            if (!selectedItems.contains(ei)) {
                selectedNodes.add(treeNode);
                selectedItems.add(ei);
            }
        }

        transferable = new ElementItemsTransferable(selectedNodes);
        return transferable;
    }

    /**
     * Packs the element item of every selected row of the given allocation table, in selection
     * order and without removing duplicates.
     */
    private Transferable getTableSourceTransferable(AllocationInfoTableModel tableModel) {
        Transferable transferable = null;
        int[] selectedRows = tableModel.getBaseTable().getSelectedRows();

        Vector<ElementItem> selectedItems = new Vector<ElementItem>();
        for (int i = 0; i < selectedRows.length; i++) {
            selectedItems.add(tableModel.getElementItem(selectedRows[i]));
        }

        transferable = new ElementItemsTransferable(selectedItems);
        return transferable;
    }

    private void setFromTree(boolean fromTree) {
        this.fromTree = fromTree;
    }

    // --- DropTargetListener ---------------------------------------
    public void dragEnter(DropTargetDragEvent dtde) {
        Point location = dtde.getLocation();
        int action = dtde.getDropAction();
        Transferable transferable = dtde.getTransferable();
        if (canPerformAction(transferable, location)) {
            dtde.acceptDrag(action);
        } else {
            dtde.rejectDrag();
        }
    }

    /**
     * No hover feedback is kept, so leaving the table or changing the action needs no handling.
     */
    public void dragExit(DropTargetEvent dte) {
    }

    public void dragOver(DropTargetDragEvent dtde) {
        Point location = dtde.getLocation();
        int action = dtde.getDropAction();
        Transferable transferable = dtde.getTransferable();
        if (canPerformAction(transferable, location)) {
            dtde.acceptDrag(action);
        } else {
            dtde.rejectDrag();
        }
    }

    public void dropActionChanged(DropTargetDragEvent dtde) {
    }

    /**
     * On success the drop is accepted and completed as true. Every other path, including any
     * exception from the transfer data or the casts, rejects it and completes as false.
     */
    public void drop(DropTargetDropEvent dtde) {
        try {
            int action = dtde.getDropAction();
            Transferable transferable = dtde.getTransferable();
            Point pt = dtde.getLocation();

            if (canPerformAction(transferable, pt)) {
                TreePath pathTarget = treeTableModel.getTable().getPathForLocation(pt.x, pt.y);

                boolean success = false;
                if (fromTree) {
                    // The unchecked cast relies on fromTree matching the kind of list that
                    // getTreeSourceTransferable or getTableSourceTransferable packed.
                    Vector<RoleElementItemTreeNode> items = (Vector<RoleElementItemTreeNode>) transferable.getTransferData(dataFlavor);
                    success = executeTreeDrop(items, pathTarget);
                } else {
                    Vector<ElementItem> items = (Vector<ElementItem>) transferable.getTransferData(dataFlavor);
                    success = executeTableDrop(items, pathTarget);
                }

                if (success) {
                    dtde.acceptDrop(action);
                    dtde.dropComplete(true);
                    return;
                }
            }
            dtde.rejectDrop();
            dtde.dropComplete(false);
        } catch (Exception e) {
            e.printStackTrace();
            dtde.rejectDrop();
            dtde.dropComplete(false);
        }
    }

    /**
     * A drop is allowed only when the data has the handler's flavor, the pointer is in column 0 on
     * a row whose node can take element item nodes, every dragged object has the expected type
     * (with an item, for tree nodes), and at least one item is not already a child of the target.
     * Example: dragging A and B onto a role that already has A is allowed, while dragging only A
     * is not.
     */
    private boolean canPerformAction(Transferable transferable, Point location) {
        boolean enable = true;

        if ((transferable == null) || !transferable.isDataFlavorSupported(dataFlavor)) {

            enable = false;
        }

        // dropping only works at the tree column.
        int row = treeTableModel.getTable().rowAtPoint(location);
        int column = treeTableModel.getTable().columnAtPoint(location);

        if (column != 0) {
            enable = false;
        }

        TreePath pathTarget = treeTableModel.getTable().getPathForRow(row);
        RoleElementItemTreeNode targetTreeNode = null;
        if (pathTarget == null) {
            enable = false;
        } else {
            targetTreeNode = (RoleElementItemTreeNode) pathTarget.getLastPathComponent();
        }

        // only drop onto a node that can take element item nodes
        if (targetTreeNode == null || (!(targetTreeNode.canAddElementItemNode()))) {
            enable = false;
        }

        // The target checks are finished before the transfer data is read, so transferable is not
        // null past this point.
        if (!enable) return enable;

        // try transferable
        try {
            // Reset so the result only turns true when some dragged item is new to the target.
            enable = false;
            Object transferData = transferable.getTransferData(dataFlavor);
            if (!(transferData instanceof List)) return enable;

            for (Object o : (List) transferData) {
                ElementItem ei = null;
                if (fromTree) {
                    if (!(o instanceof RoleElementItemTreeNode)) return false;

                    RoleElementItemTreeNode treeNode = (RoleElementItemTreeNode) o;
                    ei = treeNode.getElementItem();
                    if (ei == null) return false;

                } else {
                    if (!(o instanceof ElementItem)) return false;
                    ei = (ElementItem) o;
                }
                if (targetTreeNode.getChildNode(ei) == null) enable = true;
            }

            return enable;

        } catch (Exception e) {
            enable = false;
        }

        return enable;
    }

    /**
     * Copies element items from one role onto the target role node. Each item not already under
     * the target gets a sorted child node and a security entry for the target role. The target's
     * levels at indexes 3 to 5 are then overwritten with the source role's values. These are the
     * indexes that tree table columns 2 to 4 show (column plus one).
     */
    private boolean executeTreeDrop(Vector<RoleElementItemTreeNode> items, TreePath pathTarget) {
        RoleElementItemTreeNode parentNode = (RoleElementItemTreeNode) pathTarget.getLastPathComponent();

        if ((items == null) || (items.size() <= 0) || (parentNode == null))
            return false;

        boolean nodeAdded = false;
        Vector<TreePath> treeNodesInserted = new Vector<TreePath>();

        // Only role nodes take children here, and any other target leaves nodeAdded false, so the
        // drop is reported as failed.
        if (parentNode.isRoleNode()) {
            Role targetRole = parentNode.getRole();
            for (RoleElementItemTreeNode sourceTreeNode : items) {

                ElementItem ei = sourceTreeNode.getElementItem();
                Role sourceRole = sourceTreeNode.getParent().getRole();
                if (ei == null || sourceRole == null) continue;

                if (parentNode.getChildNode(ei) == null) {
                    RoleElementItemTreeNode childNode = new RoleElementItemTreeNode(ei);
                    int index = getInsertNodeIndex(parentNode, childNode);
                    ((DefaultTreeModel) treeTableModel.getTree().getModel()).insertNodeInto(childNode, parentNode, index);

                    ObjectSecurity os = treeTableModel.addElementItemRoleSecurity(ei, targetRole);

                    treeNodesInserted.add(new TreePath(childNode.getPath()));

                    // copy permissions from source role
                    ObjectSecurity source = new ObjectSecurity(sourceRole, ei, null);
                    // The new ObjectSecurity is only a lookup key. Vector.indexOf finds the source
                    // role's existing entry through ObjectSecurity.equals, and the copy is skipped
                    // when none is found.
                    int i = ei.getRoleSecurity().indexOf(source);
                    if (i < 0) continue;
                    source = ei.getRoleSecurity().get(i);

                    os.setContextSecLevel(3, source.getContextSecLevel(3));
                    os.setContextSecLevel(4, source.getContextSecLevel(4));
                    os.setContextSecLevel(5, source.getContextSecLevel(5));

                    nodeAdded = true;
                }
            }
        }

        // The structure event lets the table rebuild the role's rows before the row is expanded
        // and the new paths are turned into row indexes.
        if (nodeAdded) {
            treeTableModel.nodeStructureChanged(parentNode);
            int i = treeTableModel.getTable().getRowForPath(pathTarget);
            treeTableModel.getTable().expandRow(i);

            // Selection and scrolling are deferred to a later event-queue turn so the rows for the
            // inserted paths exist by then.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // select the inserted nodes and scroll to the first one

                    for (TreePath treePath : treeNodesInserted) {
                        int index = treeTableModel.getTable().getRowForPath(treePath);
                        treeTableModel.getTable().getSelectionModel().addSelectionInterval(index, index);
                    }

                    treeTableModel.getTable().scrollPathToVisible(treeNodesInserted.get(0));
                }
            });

            return true;
        }

        return false;
    }

    /**
     * Links bare element items from an allocation table to the target role node. Each item not
     * already present gets a sorted child node and a security entry from
     * addElementItemRoleSecurity. That entry reuses the item's existing entry for the role, or
     * else starts from the element's or role's defaults.
     */
    private boolean executeTableDrop(Vector<ElementItem> items, TreePath pathTarget) {
        RoleElementItemTreeNode parentNode = (RoleElementItemTreeNode) pathTarget.getLastPathComponent();

        if ((items == null) || (items.size() <= 0) || (parentNode == null))
            return false;

        boolean nodeAdded = false;
        Vector<TreePath> treeNodesInserted = new Vector<TreePath>();

        if (parentNode.isRoleNode()) {
            Role role = parentNode.getRole();
            for (ElementItem ei : items) {

                if (parentNode.getChildNode(ei) == null) {
                    RoleElementItemTreeNode childNode = new RoleElementItemTreeNode(ei);
                    int index = getInsertNodeIndex(parentNode, childNode);
                    ((DefaultTreeModel) treeTableModel.getTree().getModel()).insertNodeInto(childNode, parentNode, index);
                    treeNodesInserted.add(new TreePath(childNode.getPath()));

                    treeTableModel.addElementItemRoleSecurity(ei, role);
                    nodeAdded = true;
                }
            }
        }

        if (nodeAdded) {
            treeTableModel.nodeStructureChanged(parentNode);
            int i = treeTableModel.getTable().getRowForPath(pathTarget);
            treeTableModel.getTable().expandRow(i);

            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // select the inserted nodes and scroll to the first one

                    for (TreePath treePath : treeNodesInserted) {
                        int index = treeTableModel.getTable().getRowForPath(treePath);
                        treeTableModel.getTable().getSelectionModel().addSelectionInterval(index, index);
                    }

                    treeTableModel.getTable().scrollPathToVisible(treeNodesInserted.get(0));
                }
            });

            return true;
        }

        return false;
    }

    /**
     * We want to keep the elements for each role in order
     *
     * @param parentNode   The parent node to search
     * @param newChildNode We want to find the ORDERED position for this node
     * @return Position we want to insert this child at
     */
    private int getInsertNodeIndex(RoleElementItemTreeNode parentNode, RoleElementItemTreeNode newChildNode) {

        ElementItem newChild = newChildNode.getElementItem();
        if (newChild == null) return -1;
        ElementItem child;

        int index = 0;
        for (index = 0; index < parentNode.getChildCount(); index++) {
            child = ((RoleElementItemTreeNode) parentNode.getChildAt(index)).getElementItem();
            if (newChild.compareTo(child) <= 0) break;
        }

        return index;

    }

    // --- DragSourceListener ---------------------------------------
    public void dragEnter(DragSourceDragEvent dsde) {
    }

    public void dragOver(DragSourceDragEvent dsde) {
    }

    public void dropActionChanged(DragSourceDragEvent dsde) {
    }

    public void dragExit(DragSourceEvent dse) {
    }

    public void dragDropEnd(DragSourceDropEvent dsde) {
    }

    /**
     * Carries a Vector of tree nodes or element items as a JVM-local object, so the receiving side
     * gets the same Vector instance. For an unsupported flavor it returns null instead of
     * throwing.
     */
    private class ElementItemsTransferable implements Transferable {
        private Vector entities;
        private DataFlavor[] flavors = {new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType, "ElementItem")};

        public ElementItemsTransferable(Vector entities) {
            this.entities = entities;
        }

        public DataFlavor[] getTransferDataFlavors() {
            return flavors;
        }

        public boolean isDataFlavorSupported(DataFlavor flavor) {
            return Arrays.asList(flavors).contains(flavor);
        }

        public Object getTransferData(DataFlavor flavor)
                throws UnsupportedFlavorException, IOException {
            if (!isDataFlavorSupported(flavor)) {
                return null;
            }
            return entities;
        }
    }

}
