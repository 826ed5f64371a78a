/*
 * Lets the user reorder gallery images by dragging one thumbnail onto another within the same
 * ThumbnailsTable, which serves as both drag source and drop target. A drag starts only on a cell
 * that holds an image and carries that image in a JVM-local flavor. A drop is accepted only over a
 * cell that holds an image. On drop, reorderImages moves the dragged image to the target's
 * position, renumbers seqNo from 0, reselects the moved cell and notifies the wiring model under
 * componentId.
 */
package com.zalvorio.Client.Modules.Capital.Administration.GalleryLinks;

import com.zalvorio.Client.Modules.Capital.Administration.AdministrationWiredDataModel;
import com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details.ProjectImage;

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
import java.io.IOException;

public class ImageDNDTransferHandler implements DragGestureListener, DragSourceListener, DropTargetListener
{
	private ThumbnailsTable imagesTable;
	private AdministrationWiredDataModel wiring;
	private int componentId;
	
	private DragSource dragSource;
	private DropTarget dropTarget;
	
	public ImageDNDTransferHandler(ThumbnailsTable imagesTable, AdministrationWiredDataModel wiring, int componentId)
	{
		this.imagesTable = imagesTable;
		this.wiring = wiring;
		this.componentId = componentId;
		dragSource = new DragSource();
		// Only copy actions are offered for dragging and accepted for dropping.
		dragSource.createDefaultDragGestureRecognizer(imagesTable, DnDConstants.ACTION_COPY, this);
		dropTarget = new DropTarget(imagesTable, DnDConstants.ACTION_COPY, this);
	}
	
	public void dragGestureRecognized(DragGestureEvent dge)
	{
		ProjectImage image = getImageAt(dge.getDragOrigin());
		// Pressing on an empty cell starts no drag.
		if (image == null) return;
		
		Transferable transferable = new ImageTransferable(image);
		dragSource.startDrag(dge, null, null, new Point(0, 0), transferable, this);
	}

	public void dragEnter(DropTargetDragEvent dtde)
	{
		Point location = dtde.getLocation();
	    int action = dtde.getDropAction();
	    
	    Transferable transferable = dtde.getTransferable();
	    
	    // Acceptance depends only on whether an image lies under the pointer; the transferable's
	    // content is not inspected here.
	    if (canPerformAction(transferable, location))
	    	dtde.acceptDrag(action);
	    else
	    	dtde.rejectDrag();
	}

	public void dragExit(DropTargetEvent dte) {}

	public void dragOver(DropTargetDragEvent dtde)
	{
		Point location = dtde.getLocation();
	    int action = dtde.getDropAction();
	    
	    Transferable transferable = dtde.getTransferable();
	    
	    if (canPerformAction(transferable, location))
	    	dtde.acceptDrag(action);
	    else
	    	dtde.rejectDrag();
	}

	public void dropActionChanged(DropTargetDragEvent dtde) {}

	public void drop(DropTargetDropEvent dtde)
	{
		try
		{
			int action = dtde.getDropAction();
			
			Transferable transferable = dtde.getTransferable();
		    Point pt = dtde.getLocation();
		    
		    if (canPerformAction(transferable, pt))
		    {		    	
		    	// The flavor is built with the same MIME type and class name that
		    	// ImageTransferable offers.
		    	ProjectImage dragImage = (ProjectImage)transferable.getTransferData(new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType, "ProjectImage"));
		    	ProjectImage dropImage = getImageAt(pt);
		    	// A failed reorder, such as a drop onto the dragged image itself, falls through to
		    	// the rejection below.
		    	if (reorderImages(dragImage, dropImage))
		    	{
		    		dtde.acceptDrop(action);
		    		dtde.dropComplete(true);
		    		return;
		    	}
		    }
		    
		    dtde.rejectDrop();
		    dtde.dropComplete(false);
		} catch (Exception e)
		{
			e.printStackTrace();
			dtde.rejectDrop();
			dtde.dropComplete(false);
		}
	}

	/**
	 * Moves source to target's old index. Example: [A,B,C,D] with A dropped on C gives indexes 0
	 * and 2; removing A leaves [B,C,D], and inserting at 2 gives [B,C,A,D]. Dropping D on B gives
	 * [A,D,B,C].
	 */
	private boolean reorderImages(ProjectImage source, ProjectImage target)
	{
		// Images are compared by identity, so dropping an image onto itself changes nothing.
		if (source == null || target == null || source == target) return false;
	    
		int sourceIndex = imagesTable.getTableModel().getProjectImages().indexOf(source);
		int targetIndex = imagesTable.getTableModel().getProjectImages().indexOf(target);
		if (sourceIndex < 0 || targetIndex < 0) return false;
		
		imagesTable.getTableModel().getProjectImages().remove(source);
		imagesTable.getTableModel().getProjectImages().add(targetIndex, source);
		
		// seqNo is rewritten as 0, 1, 2 and so on in list order, so the stored order matches the
		// new positions.
		int seqNo = 0;
		for (ProjectImage image : imagesTable.getTableModel().getProjectImages()) image.setSeqNo(seqNo++);
		
		// The moved image's new index is turned into grid coordinates the same way GalleryPanel
		// does it, and those coordinates are selected after the data refresh.
		targetIndex = imagesTable.getTableModel().getProjectImages().indexOf(source);
		int targetRow = targetIndex / imagesTable.getColumnCount();
		int targetColumn = targetIndex % imagesTable.getColumnCount();
		imagesTable.getTableModel().fireTableDataChanged();
		imagesTable.getSelectionModel().setSelectionInterval(targetRow, targetRow);
		imagesTable.getColumnModel().getSelectionModel().setSelectionInterval(targetColumn, targetColumn);

		wiring.updateObject(componentId, "");	//Notify the wiring data model that the image order changed

		return true;
	}
	
	private ProjectImage getImageAt(Point location)
	{
		int row = imagesTable.rowAtPoint(location);
	    int column = imagesTable.columnAtPoint(location);
	    
	    // Cells are cast straight to ProjectImage; callers treat a null cell as empty space.
	    return (ProjectImage) imagesTable.getValueAt(row, column);
	}
	
	private boolean canPerformAction(Transferable transferable, Point location)
	{
		ProjectImage image = getImageAt(location);
		if (image == null) return false;
		
		return true;
	}

	private class ImageTransferable implements Transferable
	{
		private ProjectImage image;
		private DataFlavor[] flavors = {new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType, "ProjectImage")};
		
		public ImageTransferable(ProjectImage image)
		{
			this.image = image;
		}
		
		public DataFlavor[] getTransferDataFlavors()
		{
			return flavors;
		}

		/**
		 * Every flavor counts as supported while an image is held.
		 */
		public boolean isDataFlavorSupported(DataFlavor flavor)
		{
			return (image != null);
		}

		public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException
		{
			if (!isDataFlavorSupported(flavor)) return null;
			return image;
		}
		
	}
	/**
	 * The drag-source callbacks need no handling; all work is done on the drop side.
	 */
	public void dragEnter(DragSourceDragEvent dsde) {}
	public void dragOver(DragSourceDragEvent dsde) {}
	public void dropActionChanged(DragSourceDragEvent dsde) {}
	public void dragExit(DragSourceEvent dse) {}
	public void dragDropEnd(DragSourceDropEvent dsde) {}
}
