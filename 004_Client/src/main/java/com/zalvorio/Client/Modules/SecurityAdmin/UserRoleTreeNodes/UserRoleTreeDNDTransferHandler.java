/*
 * Lets the user drag selected users or roles out of a table and drop them on a tree node to create
 * new user-role pairings. The table is the drag source: a recognized gesture packs the entities
 * from column 0 of the selected rows into a transferable. The tree is the drop target: dragEnter,
 * dragOver and drop all run canPerformAction. It requires a table selection, a supported flavor, a
 * node under the pointer that accepts pairing children, and at least one dragged entity not yet
 * paired with that node. executeDrop then inserts the new pairing nodes in sorted order, adds them
 * to the data model and marks the tree dirty. assignRolesToUser must match the tree's orientation,
 * because it decides which side each entity is cast to.
 */
package com.zalvorio.Client.Modules.SecurityAdmin.UserRoleTreeNodes;

import com.zalvorio.Client.Modules.SecurityAdmin.SecurityAdminDataModel;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.ClientServer.Data.SecurityAdmin.Role;
import com.zalvorio.ClientServer.Data.SecurityAdmin.UserRole;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Interfaces.SecurityEntity;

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
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class UserRoleTreeDNDTransferHandler implements DragGestureListener, DragSourceListener, DropTargetListener {
	
	/**
	 * Carries the dragged entities by reference. Both flavors it offers share the JVM-local object
	 * MIME type and differ only in their presentable name.
	 */
	private class UserRoleListTransferable implements Transferable {

		private Vector<SecurityEntity> entities;
		private DataFlavor[] flavors = { new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType, "Role"), new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType, "User")};

		public UserRoleListTransferable(Vector<SecurityEntity> entities) {
			this.entities = entities;
		}

		public DataFlavor[] getTransferDataFlavors() {
			return flavors;
		}

		public boolean isDataFlavorSupported(DataFlavor flavor) {
			// Support is decided by DataFlavor.equals against the two offered flavors, so the
			// handler's dataFlavor must equal one of them or every drop is refused.
			return Arrays.asList(flavors).contains(flavor);
		}

		public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
			// An unsupported flavor yields null rather than UnsupportedFlavorException.
			if( !isDataFlavorSupported(flavor) )
				return null;
		    return entities;
		}
	}
	
	private SecurityAdminDataModel dm;
	private UserRoleTree userRoleTree;
	private BaseTable userRoleTable;
	private DragSource dragSource;
	private DropTarget dropTarget;
	private DataFlavor dataFlavor;
	private boolean assignRolesToUser;

	public UserRoleTreeDNDTransferHandler(SecurityAdminDataModel dm, UserRoleTree tree, BaseTable userRoleTable, DataFlavor dataFlavor, boolean assignRolesToUser) {
		this.dm = dm;
		this.userRoleTree = tree;
		this.userRoleTable = userRoleTable;
		this.dataFlavor = dataFlavor;
		this.assignRolesToUser = assignRolesToUser;

		// Drags start from the table and are accepted on the tree, both for copy only.
		dragSource = new DragSource();
	    dragSource.createDefaultDragGestureRecognizer(userRoleTable, DnDConstants.ACTION_COPY, this);

	    dropTarget = new DropTarget(tree, DnDConstants.ACTION_COPY, this);
 	}

	public void dragGestureRecognized(DragGestureEvent dge) {
		// Entities are read from column 0 of every selected row, in selection order. With no
		// selection the vector is empty, and canPerformAction then refuses the drop.
		int[] selectedRows = userRoleTable.getSelectedRows();
		Vector<SecurityEntity> selectedEntities = new Vector<SecurityEntity>();
		
		for( int i=0; i < selectedRows.length; i++ )
			selectedEntities.add( (SecurityEntity) userRoleTable.getValueAt(selectedRows[i], 0) );
		
		Transferable transferable = new UserRoleListTransferable(selectedEntities);
		// No custom cursor or drag image is used. This handler also receives the drag-source
		// callbacks, which are all empty.
		dragSource.startDrag(dge, null, null, new Point(0,0), transferable, this);
	}

	public void dragEnter(DropTargetDragEvent dtde) {
    	Point location = dtde.getLocation();
    	int action = dtde.getDropAction();
	    Transferable transferable = dtde.getTransferable();
	    if (canPerformAction(transferable, location) )
    		dtde.acceptDrag(action);
    	else
      		dtde.rejectDrag();
	}

	public void dragExit(DropTargetEvent dte) {
	}

	public void dragOver(DropTargetDragEvent dtde) {
    	Point location = dtde.getLocation();
    	int action = dtde.getDropAction();
	    Transferable transferable = dtde.getTransferable();
	    // The check is repeated on every move because the node under the pointer changes as it
	    // moves.
	    if (canPerformAction(transferable, location) )
    		dtde.acceptDrag(action);
    	else
      		dtde.rejectDrag();
	}

	public void dropActionChanged(DropTargetDragEvent dtde) {
	}

	public void drop(DropTargetDropEvent dtde) {
    	try {
			int action = dtde.getDropAction();
			Transferable transferable = dtde.getTransferable();
			Point pt = dtde.getLocation();
      
			if (canPerformAction(transferable, pt)) {
				// The target path is looked up at the same point canPerformAction just checked, so
				// it is non-null here.
				TreePath pathTarget = userRoleTree.getPathForLocation(pt.x, pt.y);
				@SuppressWarnings("unchecked")
				Vector<SecurityEntity> entities = (Vector<SecurityEntity>) transferable.getTransferData(dataFlavor);
				// The drop is accepted only if at least one node was actually added. Otherwise it
				// is rejected and reported incomplete.
				if( executeDrop(entities, pathTarget) ) {
					dtde.acceptDrop(action);
					dtde.dropComplete(true);
					return;
				}
			}
			dtde.rejectDrop();
			dtde.dropComplete(false);
	      
			return;
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Reached only after an exception has been printed; the drop is then rejected the same
		// way.
		dtde.rejectDrop();
		dtde.dropComplete(false);
		return;

	}

	private boolean canPerformAction(Transferable transferable, Point location) {
		// The first checks each set enable rather than returning. A single early exit then covers
		// them all before the costlier look at the transfer data.
		boolean enable = true;

		//Check to see if a row is selected
		if( userRoleTable.getSelectedRowCount() <= 0 )
			enable =false;

		//Check to see if the data flavor is supported
		if( transferable == null || !transferable.isDataFlavorSupported(dataFlavor) )
	    	enable =false;
		
		//Check to see if a drop path is selected
		TreePath pathTarget = userRoleTree.getPathForLocation(location.x, location.y);
		UserRoleTreeNode selectedTreeNode = null;
		if( pathTarget == null )
	    	enable =false;
		else 
	    	selectedTreeNode = (UserRoleTreeNode) pathTarget.getLastPathComponent();

		//Check that the selected node is at the correct level
		if( selectedTreeNode == null || !selectedTreeNode.canAddUserRoleChildNode() )
			enable =false;

		if( !enable )
			return enable;
		
		//Check that there is a UserRole row to be added and the entity type dragged matches the parent node
    	try {
        	// From here enable turns true only if some dragged entity would form a pairing the
        	// target node lacks. Example: dragging roles A and B onto a user who already has A
        	// still allows the drop because of B, while dragging only A does not.
        	enable = false;
			SecurityEntity se1 = (SecurityEntity) selectedTreeNode.getUserObject();
			@SuppressWarnings("unchecked")
			List userRoleList = (List) transferable.getTransferData(dataFlavor);
			for( SecurityEntity se2 : (SecurityEntity[]) userRoleList.toArray(new SecurityEntity[] {}) ) {
				UserRole userRole;
				// The casts assume users on top when assignRolesToUser is set. A dragged entity of
				// the wrong type throws ClassCastException, which the catch below turns into a
				// refusal.
				if( assignRolesToUser ) //Users at top level
					userRole = new UserRole((User) se1, (Role) se2);
				else 	//Roles at top level
					userRole = new UserRole((User) se2, (Role) se1);
				if( selectedTreeNode.getChildNode(userRole) == null )
					enable = true;
			}
    	} catch(Exception e) { 
    		enable = false; 
    	}
		
		return enable;
	}
	
	/**
	 * pathTarget must be non-null, which drop guarantees by running canPerformAction at the same
	 * point first.
	 */
	private boolean executeDrop(Vector<SecurityEntity> entities, TreePath pathTarget) {
		//Try & insert new nodes under the parent node
		UserRoleTreeNode parentNode = (UserRoleTreeNode) pathTarget.getLastPathComponent();
		if( entities != null && entities.size() > 0 && parentNode != null ) {
			UserRoleTreeNode childNode;
			boolean nodeAdded = false;
			
			// Only the branch matching the tree's orientation and the target node's kind runs. If
			// neither matches, nothing is added and the method returns false.
			if( assignRolesToUser && parentNode.isUserNode() ) {
				User user = (User) parentNode.getUserObject();
				for( SecurityEntity role : entities ) {
					UserRole userRole = new UserRole(user, (Role) role, true);
					// Pairings that getChildNode already finds under this node are skipped,
					// including ones inserted earlier in this same loop.
					if( parentNode.getChildNode(userRole) != null )
						continue;
					childNode = new UserRoleTreeNode(userRole, true);
					((DefaultTreeModel) userRoleTree.getModel()).insertNodeInto(childNode, parentNode, getInsertNodeIndex(parentNode, childNode));
					//Add the new UserRole object to the UserRoleSet
					dm.getUserRoleSet().getUserRoles().add(userRole);
					nodeAdded = true;
				}
			}

			if( !assignRolesToUser && parentNode.isRoleNode() ) {
				Role role = (Role) parentNode.getUserObject();
				for( SecurityEntity user : entities ) {
					UserRole userRole = new UserRole((User) user, role, true);
					if( parentNode.getChildNode(userRole) != null )
						continue;
					childNode = new UserRoleTreeNode(userRole, false);
					((DefaultTreeModel) userRoleTree.getModel()).insertNodeInto(childNode, parentNode, getInsertNodeIndex(parentNode, childNode));
					//Add the new UserRole object to the UserRoleSet
					dm.getUserRoleSet().getUserRoles().add(userRole);
					nodeAdded = true;
				}
			}

			if( nodeAdded ) {
				// Marks the screen and data model dirty, and expands the target so the new
				// children are visible.
				userRoleTree.setDirty();
				userRoleTree.expandPath(pathTarget);
				return true;
			} else
				return false;
		}
		
		return false;
	}

	/**
	 * Returns the index of the first existing child that the new pairing sorts at or before. It
	 * compares by role in a users-on-top tree and by the user's string form otherwise, so children
	 * stay ordered if they already were. Example: with users "ann" and "cy" and new "bo", "bo"
	 * after "ann" continues and "bo" before "cy" stops at 1. An empty parent gives 0, and a
	 * pairing that sorts after all children gives getChildCount, which appends it.
	 */
	private int getInsertNodeIndex(UserRoleTreeNode parentNode, UserRoleTreeNode newChildNode) {
		UserRole child, newChild;
		int index = 0;
		
		newChild = (UserRole) newChildNode.getUserObject();
		for( index=0; index < parentNode.getChildCount(); index++ ) {
			child = (UserRole) ((UserRoleTreeNode)parentNode.getChildAt(index)).getUserObject();
			if( assignRolesToUser && newChild.getRole().compareTo(child.getRole()) <= 0 )	
				break;
			if( !assignRolesToUser && newChild.getUser().toString().compareTo(child.getUser().toString()) <= 0 )
				break;
		}
		return index;
	}

	/**
	 * The drag-source callbacks are not used; all handling happens on the drop side.
	 */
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
