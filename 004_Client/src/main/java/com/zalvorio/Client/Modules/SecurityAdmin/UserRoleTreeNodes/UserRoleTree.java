/*
 * Shows the current user-role assignments as a three-level tree: a localized placeholder root, one
 * node per user (or per role), and under each of those one node per UserRole pairing it with a
 * role (or user). assignRolesToUser chooses which side is on top. A selection made only of pairing
 * nodes enables a single delete action, shared by a right-click popup and a vertical toolbar.
 * Running it removes the pairings from the tree and from the data model's assignment list, records
 * them as deletes, and marks the screen and model dirty. That action and its menu are built only
 * on the first getToolBar call, and both selection changes and the popup use them, so getToolBar
 * must run before the user interacts with the tree.
 */
package com.zalvorio.Client.Modules.SecurityAdmin.UserRoleTreeNodes;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.SecurityAdmin.SecurityAdminDataModel;
import com.zalvorio.Client.Modules.SecurityAdmin.SecuritySubComponentBase;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Toolbar.ToolbarButton;
import com.zalvorio.Client.UIComponents.Tree.DNDTree;
import com.zalvorio.Client.UIComponents.Tree.TreeDisplay;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.SecurityAdmin.Role;
import com.zalvorio.ClientServer.Data.SecurityAdmin.UserRole;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Utilities.TreeUtilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class UserRoleTree extends DNDTree implements TreeSelectionListener {

	private Application application;
	private SecurityAdminDataModel dm;
	private SecuritySubComponentBase subComponent;
	private boolean assignRolesToUser;
	private JPopupMenu popupMenu;
	private JToolBar toolBar;
	private TreeDiagramAction deleteAction;

	/**
	 * The tree model is built first, then the display settings are applied. A double click toggles
	 * expansion, and discontiguous selection lets several pairings be deleted at once.
	 */
	public UserRoleTree(Application application, SecurityAdminDataModel dm, SecuritySubComponentBase subComponent, boolean assignRolesToUser) {
		this.application = application;
		this.subComponent = subComponent;
		this.dm = dm;
		this.assignRolesToUser = assignRolesToUser;
		initialize();
		setToggleClickCount(2);
		setRowHeight(16);
		getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
		setExpandsSelectedPaths(true);
		setCellRenderer(new UserRoleTreeCellRenderer());
		setBorder(new EmptyBorder(2, 2, 2, 2));
		addMouseListener( new MouseHandler() );
		addTreeSelectionListener(this);
	}

	private void initialize() {
		if( assignRolesToUser )
			setUsersTree();
		else
			setRolesTree();
	}
	
	private void setUsersTree() {
		UserRoleTreeNode root = new UserRoleTreeNode(new User(application.getLocalName("User"), ""), false);
		
		// Every user becomes a direct child of root before any pairing is attached, because the
		// second loop finds the parent node by looking up the UserRole's user among root's
		// children.
		for( User user : dm.getUserRoleSet().getUsers()) {
			UserRoleTreeNode treeNode = new UserRoleTreeNode(user, false);
			root.add(treeNode);
		}

		for( UserRole userRole : dm.getUserRoleSet().getUserRoles() ) {
			UserRoleTreeNode userNode = root.getChildNode(userRole.getUser());
			// A pairing whose user has no node under root, or whose role is null, is left out of
			// the tree; the data model itself is not changed here.
			if( userNode != null && userRole.getRole() != null ) {
				UserRoleTreeNode userRoleNode = new UserRoleTreeNode(userRole, true);
				userNode.add(userRoleNode);
			}
		}
		
		DefaultTreeModel treeModel = new DefaultTreeModel(root);
		setModel(treeModel);
		TreeUtilities.openNode(this, root);
	}

	private void setRolesTree() {
		UserRoleTreeNode root = new UserRoleTreeNode(new Role(application.getLocalName("Role")), false);
		
		// Mirrors setUsersTree with roles on top. Pairings are attached under their role and
		// skipped when the role isn't found or the user is null.
		for( Role role : dm.getUserRoleSet().getRoles()) {
			UserRoleTreeNode treeNode = new UserRoleTreeNode(role, false);
			root.add(treeNode);
		}

		for( UserRole userRole : dm.getUserRoleSet().getUserRoles() ) {
			UserRoleTreeNode roleNode = root.getChildNode(userRole.getRole());
			if( roleNode != null && userRole.getUser() != null ) {
				UserRoleTreeNode userRoleNode = new UserRoleTreeNode(userRole, false);
				roleNode.add(userRoleNode);
			}
		}
		
		DefaultTreeModel treeModel = new DefaultTreeModel(root);
		setModel(treeModel);
		TreeUtilities.openNode(this, root);
	}
	
	private void buildActions() {
		// The action starts disabled and is enabled only by canDeleteTreeNodes. The popup item and
		// the toolbar button are both built from this one Action, so enabling it updates both.
		deleteAction = new TreeDiagramAction("Delete node", "delete", application.getImage(UIConstants.DELETE_SMALL));	deleteAction.setEnabled(false);
		popupMenu = new JPopupMenu();	popupMenu.add(deleteAction);
		
		toolBar = new JToolBar(JToolBar.VERTICAL);
		toolBar.setFocusable(false);
    	toolBar.setBorderPainted(true);
    	toolBar.setRollover(true);
    	toolBar.setFloatable(false);

    	toolBar.add(ComponentFactory.createRA(JToolBar.VERTICAL, 20));
    	toolBar.add(createToolBarButton(deleteAction));
    }

	private JButton createToolBarButton(Action a) {
		ToolbarButton button = new ToolbarButton(a);
		// Minimum, preferred and maximum sizes are all pinned to 22x22 so the vertical toolbar
		// cannot stretch the button.
		Dimension btnSize = new Dimension(22,22);
		button.setMaximumSize(btnSize);	button.setPreferredSize(btnSize);	button.setMinimumSize(btnSize);
		return button;
	}

	public JToolBar getToolBar() {
		//Actions need to be built before the toolbar is accessed for the first time.
		if( toolBar == null )
			buildActions();
		return toolBar;
	}

	/**
	 * Flags the owning sub-component and tells the data model its user-role assignments changed.
	 * It is called after deletions here and after drops in the transfer handler.
	 */
	public void setDirty() {
		subComponent.setIsDirty(true);
		dm.setIsUserRolesUpdated(true);
	}

	public void valueChanged(TreeSelectionEvent e) {
		canDeleteTreeNodes();
	}
	
	/**
	 * Returns true, and enables the delete action, only when at least one node is selected and
	 * every selected node is a pairing node. A single root, user or role node in the selection
	 * disables the action. With nothing selected it returns false.
	 */
	private boolean canDeleteTreeNodes() {
		TreePath[] treePaths = getSelectionModel().getSelectionPaths();

		if( treePaths != null && treePaths.length > 0 ) {
			for( TreePath treePath : treePaths ) {
				UserRoleTreeNode treeNode = (UserRoleTreeNode) treePath.getLastPathComponent();
				if( !treeNode.isUserRoleNode() ) {
					deleteAction.setEnabled(false);
					return false;
				}
			}
		} else
			return false;
		
		deleteAction.setEnabled(true);
		return true;
	}
	
	private class UserRoleTreeCellRenderer extends DefaultTreeCellRenderer {
		/**
		 * Each attribute from UserRoleTreeNodeDisplay is applied only when it is non-null. The
		 * same icon is also set as the disabled icon, so a disabled tree still shows it.
		 */
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
			super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

			if( value instanceof UserRoleTreeNode ) {
				UserRoleTreeNode treeNode = (UserRoleTreeNode) value;
				TreeDisplay td = new UserRoleTreeNodeDisplay(application, treeNode);
				
				Icon icon = td.getIcon( tree, value, sel, expanded, leaf, row, hasFocus );
				if( icon != null )
					{	setDisabledIcon( icon );	setIcon( icon );	}
				
				Font font = td.getFont( tree, value, sel, expanded, leaf, row, hasFocus );
				if( font != null)
					setFont( font );
				
				Color fg = td.getForegroundColor( tree, value, sel, expanded, leaf, row, hasFocus );
				if( fg != null )
					setForeground( fg );

				Color bg = td.getBackgroundColor( tree, value, sel, expanded, leaf, row, hasFocus );
				if( bg != null )
					setBackground( bg );
			
				String tt = td.getToolTipText( tree, value, sel, expanded, leaf, row, hasFocus );
				// A blank or null tooltip is cleared explicitly. This one renderer component is
				// reused for every row and would otherwise keep the previous row's text.
				if( tt != null && tt.trim().length() > 0 )
					setToolTipText( tt );
				else
					setToolTipText( null );
				
				doLayout();	
			}
			return this;
		}
	}

	private class MouseHandler extends MouseAdapter {
		public void mousePressed(MouseEvent e) {
			// The popup appears on a single press of any button other than the left one. It
			// appears only if the current selection, which need not include the clicked row, is
			// all pairing nodes.
			if (e.getClickCount() == 1 && e.getButton() != MouseEvent.BUTTON1 && canDeleteTreeNodes() ) {
				popupMenu.show(e.getComponent(), e.getX(), e.getY());
		    }
		}
	}

	private class TreeDiagramAction extends AbstractAction {

		public TreeDiagramAction(String menuString, String commandKey, ImageIcon icon) {
			// The menu text and tooltip pass through getLocalName, while the command key stays as
			// given.
			putValue(Action.NAME, application.getLocalName(menuString));
	        if (icon != null)
	        	putValue(Action.SMALL_ICON, icon);
	       	putValue(Action.ACTION_COMMAND_KEY, commandKey);
	       	setToolTipText(menuString);
		}

        public void setToolTipText( String tt ) {
            putValue( SHORT_DESCRIPTION, application.getLocalName(tt) );
        }
        
        public void actionPerformed(ActionEvent e) {
        	boolean nodesDeleted = false;
        	
        	// The selection array is read once before the loop. Removing each node from the model
        	// also drops it from the tree's selection, but that does not disturb the iteration.
        	// The cast to UserRole relies on the action being enabled only when the selection
        	// holds nothing but pairing nodes.
        	for (TreePath treePath : getSelectionModel().getSelectionPaths()) {
        		UserRoleTreeNode nodeToDelete = (UserRoleTreeNode) treePath.getLastPathComponent();
        		((DefaultTreeModel) getModel()).removeNodeFromParent(nodeToDelete);

        		UserRole userRole = (UserRole) nodeToDelete.getUserObject();
        		// The pairing leaves the live assignment list and is added to the set's delete
        		// list.
        		dm.getUserRoleSet().getUserRoles().remove(userRole);
        		dm.getUserRoleSet().getUserRoleDeletes().add(userRole);
        		nodesDeleted = true;
        	}

        	if( nodesDeleted )
        		setDirty();
        	
        	// The action must be disabled here because an emptied selection makes
        	// canDeleteTreeNodes return false without touching it.
        	setEnabled(false);
        }
	}

}
