/*
 * Moves element items between a current-projects list and an archived-projects list by drag and
 * drop, flipping each item's archived flag. The constructor puts copy-gesture recognizers on both
 * lists and one shared drop target. When a drag starts, dragGestureRecognized takes the source
 * list's selection, moves the drop target onto the opposite list and records the direction in
 * fromArchive. drop checks flavor and location through canPerformAction, then executeListDrop
 * updates the items, the data set's archive change list, both lists and the project element's
 * non-viewable items. The DragSourceListener callbacks do nothing.
 */
package com.zalvorio.Client.Modules.Capital.Administration.Archiving;

import com.zalvorio.Client.Modules.Capital.CapitalPlanDataModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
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
import java.util.Collections;
import java.util.List;
import java.util.Vector;

/**
 * This class handles DND of element items between the current and the
 * archived projects lists, archiving or unarchiving the dropped items.
 */
public class ArchivesDNDTransferHandler implements DragGestureListener, DragSourceListener, DropTargetListener {

    //mandatory inputs
    private CapitalPlanDataModel dm;
    private ArchivesList currentProjectsList;
    private ArchivesList archivedProjectsList;
    private DataFlavor dataFlavor;

    //"off" the shelf support code
    private DragSource dragSource;
    private DropTarget dropTarget;

    /**
     * Direction of the drag in progress, true when it began in the archived list; set at each
     * gesture and read by canPerformAction and executeListDrop, so a drop is only meaningful after
     * dragGestureRecognized has run.
     */
    private boolean fromArchive;

    public ArchivesDNDTransferHandler(CapitalPlanDataModel dm, ArchivesList currentProjectsList, ArchivesList archivedProjectsList, DataFlavor dataFlavor) {
        this.dm = dm;
        this.currentProjectsList = currentProjectsList;
        this.archivedProjectsList = archivedProjectsList;
        this.dataFlavor = dataFlavor;

        dragSource = new DragSource();
        // Both lists can start a drag, but there is a single DropTarget, which starts on the
        // archived list and is re-pointed at every gesture.
        dragSource.createDefaultDragGestureRecognizer(currentProjectsList, DnDConstants.ACTION_COPY, this);
        dragSource.createDefaultDragGestureRecognizer(archivedProjectsList, DnDConstants.ACTION_COPY, this);

        dropTarget = new DropTarget(archivedProjectsList, DnDConstants.ACTION_COPY, this);
    }

    //************** DragGestureListener Methods ***************************
    /*
    * needed to determine the source/type of the gesture.
    */
    public void dragGestureRecognized(DragGestureEvent dge) {
        Transferable transferable = null;
        // Any component other than the current list is treated as the archived list.
        if (dge.getComponent().equals(currentProjectsList)) {
            transferable = currentProjectsList.getListTransferable();
            // Putting the drop target on the opposite list means items can only be dropped on the
            // list they did not come from.
            dropTarget.setComponent(archivedProjectsList);
            fromArchive = false;
        } else {
            transferable = archivedProjectsList.getListTransferable();
            dropTarget.setComponent(currentProjectsList);
            fromArchive = true;
        }

        if (transferable == null)
            return;

        // With no cursor and no drag image given, defaults are used; this handler also receives
        // the drag-source events.
        dragSource.startDrag(dge,
                null,
                null,  //this null means use the default if possible
                new Point(0, 0),
                transferable,
                this);
    }

    //****************** DropTargetListener methods **********************

    public void dragEnter(DropTargetDragEvent dtde) {
        Point location = dtde.getLocation();
        int action = dtde.getDropAction();
        Transferable transferable = dtde.getTransferable();

        // Accepting or rejecting on every enter and move keeps the drag feedback in step with
        // whether a drop here would be handled.
        if (canPerformAction(transferable, location)) {
            dtde.acceptDrag(action);
        } else {
            dtde.rejectDrag();
        }
    }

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

    public void drop(DropTargetDropEvent dtde) {
        try {
            int action = dtde.getDropAction();
            Transferable transferable = dtde.getTransferable();
            Point pt = dtde.getLocation();

            if (canPerformAction(transferable, pt)) {
                // The data is the list of values selected in the source list when the drag began.
                List items = (List) transferable.getTransferData(dataFlavor);
                boolean success = executeListDrop(items);
                if (success) {
                    // The drop is accepted only after executeListDrop has already changed the
                    // data; every other path rejects it and reports failure.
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

    //************* convenience methods **********************

    private boolean canPerformAction(Transferable transferable, Point location) {
        boolean enable = true;
        if (transferable == null || !transferable.isDataFlavorSupported(dataFlavor))
            enable = false;
        // The answer depends on whether getComponentAt at the pointer returns the opposite list
        // itself.
        if (fromArchive) {
            return currentProjectsList.equals(currentProjectsList.getComponentAt(location));
        } else {
            return archivedProjectsList.equals(archivedProjectsList.getComponentAt(location));
        }
    }

    /**
     * Null or empty input changes nothing and returns false; otherwise true, even when no element
     * is an ElementItem.
     */
    private boolean executeListDrop(List items) {
        if (items != null && items.size() > 0) {
            Vector<ElementItem> changedData = new Vector<ElementItem>();
            for (Object o : items) {
                if (o instanceof ElementItem) {
                    ElementItem ei = (ElementItem) o;
                    // Dropping on the archived list sets archived true; dropping back on the
                    // current list sets it false.
                    ei.setArchived(!fromArchive);
                    changedData.add(ei);

                    //update the record in the change list
                    if (dm.getModelDataSet().getArchiveChanges().contains(ei)) {
                        dm.getModelDataSet().getArchiveChanges().remove(ei);
                    }
                    dm.getModelDataSet().getArchiveChanges().add(ei.cloneStripped());
                }
            }
            // The target list gains the items and the source list loses them; unarchived items
            // leave the non-viewable collection, while archived ones join it and it is re-sorted.
            if (fromArchive) {
                currentProjectsList.dataChanged(changedData, true);
                archivedProjectsList.dataChanged(changedData, false);
                dm.getProjectElement().getNonViewableElementItems().removeAll(changedData);
            } else {
                currentProjectsList.dataChanged(changedData, false);
                archivedProjectsList.dataChanged(changedData, true);
                dm.getProjectElement().getNonViewableElementItems().addAll(changedData);
                Collections.sort(dm.getProjectElement().getNonViewableElementItems());
            }
            // Marks the model dirty and asks for the view selection list to be reloaded.
            dm.setDirty();
            dm.setReloadViewSelectionList(true);
            return true;
        }
        return false;
    }


    //****************** DragSourceListener methods **********************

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
}
