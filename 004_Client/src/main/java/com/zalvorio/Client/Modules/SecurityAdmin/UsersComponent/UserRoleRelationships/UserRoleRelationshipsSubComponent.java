/*
 * Builds the screen where users are linked to roles: a user/role tree on the left and a table of
 * all roles on the right, in a resizable split pane. enter reloads role data unless the component
 * holds a lock, then rebuilds the whole layout. exit releases any lock, removes the lock indicator
 * and discards pending role deletes. save writes the changes through the shared data model, and
 * setting the dirty flag also marks the model's user/role data as updated.
 */
package com.zalvorio.Client.Modules.SecurityAdmin.UsersComponent.UserRoleRelationships;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.SecurityAdmin.SecurityAdminDataModel;
import com.zalvorio.Client.Modules.SecurityAdmin.SecurityAdminModule;
import com.zalvorio.Client.Modules.SecurityAdmin.SecuritySubComponentBase;
import com.zalvorio.Client.Modules.SecurityAdmin.UserRoleTreeNodes.UserRoleTableModel;
import com.zalvorio.Client.Modules.SecurityAdmin.UserRoleTreeNodes.UserRoleTree;
import com.zalvorio.Client.Modules.SecurityAdmin.UserRoleTreeNodes.UserRoleTreeDNDTransferHandler;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Image.LockedIndicator;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;
import com.zalvorio.Client.UIComponents.UIConstants;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.TransferHandler;
import javax.swing.UIManager;

public class UserRoleRelationshipsSubComponent extends SecuritySubComponentBase
{
	private SecurityAdminDataModel dm;
	private UserRoleTree userRoleTree;
	private JSplitPane splitter;
	private boolean isLocked = false;
	private String lockedBy = "";
	private LockedIndicator lockedLabel = null;

	public UserRoleRelationshipsSubComponent(Application application, SecurityAdminModule module, SecurityAdminDataModel dm)
	{
		super(application,module);
		this.dm = dm;
	}

	@Override
	public void initialize()
	{
		// The layout is rebuilt on every enter, so the previous split pane is removed first to
		// avoid stacking copies.
		if(splitter != null) remove(splitter);

		userRoleTree = new UserRoleTree(getApplication(), dm, this, true);
		JScrollPane treeScrollPane = new JScrollPane(userRoleTree);

		// Add tree header only
		JLabel treeHdr = ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("Users"), 50, 20);
		treeHdr.setHorizontalAlignment(JLabel.CENTER);
		treeHdr.setBorder(UIManager.getBorder("TableHeader.cellBorder"));
		treeScrollPane.setColumnHeaderView(treeHdr);
		treeScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		treeScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		JPanel treeDiagramPanel = new JPanel(new BorderLayout());
		treeDiagramPanel.add(userRoleTree.getToolBar(), BorderLayout.WEST);

		treeDiagramPanel.add(treeScrollPane, BorderLayout.CENTER);

		// The roles table is built on the role list held by the data model's user/role set.
		UserRoleTableModel tm = new UserRoleTableModel(getApplication(), dm.getUserRoleSet().getRoles(), true);
		final BaseTable rolesTable = new BaseTable(tm);
		rolesTable.setRowHeight(16);
		rolesTable.setHeaderHeight(20);
		rolesTable.setRowSelectionAllowed(true);
		rolesTable.setColumnSelectionAllowed(false);
		rolesTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		rolesTable.setIntercellSpacing(new Dimension(2,0));
		rolesTable.setShowHorizontalLines(false);
		// Dragging a row asks the table's transfer handler to start a copy drag. Any exception
		// from that call is ignored, so a failed drag start does nothing.
		rolesTable.addMouseMotionListener(new MouseMotionAdapter() {  
				public void mouseDragged(MouseEvent e) {  
					try
					{
						rolesTable.getTransferHandler().exportAsDrag(rolesTable, e, TransferHandler.COPY);  
					}
					catch(Exception ex) {}
				}
			});  
		BaseTableAssembly rolesTableAssembly = new BaseTableAssembly(getApplication(), rolesTable);
		rolesTableAssembly.getScrollPane().getViewport().setBackground(Color.white);
		rolesTableAssembly.removeToolBar();
		rolesTableAssembly.removeRowSelectionIndicator();
		rolesTableAssembly.setMenuManager(getModule().getMenuManager());
		rolesTableAssembly.getScrollPane().setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		rolesTableAssembly.getScrollPane().setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		JPanel rolesTablePanel = new JPanel(new BorderLayout());
		rolesTablePanel.add(rolesTableAssembly, BorderLayout.CENTER);

		// With modification allowed, the tree gets a drag-and-drop handler for the Role data
		// flavor and the roles table can be dragged from as a move source; otherwise the tree is
		// made read-only and drag is turned off.
		if(canModifyTreeNodes())
		{
			new UserRoleTreeDNDTransferHandler(dm, userRoleTree, rolesTable, new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType, "Role"), true);
			rolesTable.setTransferHandler(new TransferHandler(null){
				public int getSourceActions(JComponent c){
					return MOVE;
				}
			});
			rolesTable.setDragEnabled(true);
		}
		else
		{
			userRoleTree.setEditable(false);
			userRoleTree.setDragEnabled(false);
			
		}
		splitter = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,treeDiagramPanel,rolesTablePanel);
		// The tree side gets 60 percent of any extra width when the split pane is resized.
		splitter.setResizeWeight(0.6);
		add(splitter,BorderLayout.CENTER);
	}

	@Override
	public void enter()
	{
		// While locked, the roles are not reloaded, so unsaved edits made under the lock survive
		// leaving and re-entering the component.
		if (!isLocked())
			dm.loadUserRoles();					// load data for roles
		initialize();
		super.enter();
	}

	@Override
	public void exit()
	{
		if (isLocked()) unLock();		// release the lock if held
		if (lockedLabel != null)
		{
			this.getIndicatorPanel().remove(lockedLabel);
			lockedLabel = null;
		}
		// Role removals still queued when the user leaves are dropped, so a later save does not
		// carry them.
		dm.getUserRoleSet().getUserRoleDeletes().clear();
		super.exit();
	}

	@Override
	public boolean save()
	{
		// Reports whether the save succeeded; a failed save leaves the component dirty.
		if(!isDirty()) return true;
		boolean ret = dm.saveUserRolesComponent();
		if (ret) setIsDirty(false);
		// The lock is kept while the user is still in the component or the save failed, and is
		// released once a successful save happens after they have moved elsewhere.
		if (ret && !isSelected()) unLock();				// unlock if user is not in component.
		return ret;
	}

	@Override
	public void setIsDirty(boolean state)
	{
		super.setIsDirty(state);
		// Only setting the flag reaches the data model; clearing it leaves the model's updated
		// flag as it was.
		if (state)
			dm.setIsUserRolesUpdated(true);
	}

	@Override
	public String getDisplayName()
	{
		return getApplication().getLocalName("User / Role Relationship");			// This value must be in the translation files
	}

	/**
	 * Fixed key for this component, kept apart from the translated name that getDisplayName
	 * returns.
	 */
	public String getId()
	{
		return "User / Role Relationship";											// leave this value alone --  don't translate
	}

	@Override
	public ImageIcon getImageIcon()
	{
		return getApplication().getImage(UIConstants.ROLES_SMALL);
	}

	public void menuSelected(ActionEvent e, int actionId)							// handle menu event when this component is active or selected.
	{
		return;
	}

	@Override
	public void endEditing()
	{
	}

	public void setLocked(boolean isLocked)
	{
		this.isLocked = isLocked;
	}


	public void setLockedBy(String lockedBy)
	{
		this.lockedBy = lockedBy;
	}

	public boolean isLocked()
	{
		return isLocked;
	}

	public String getLockedBy()
	{
		return lockedBy;
	}

	/**
	 * Asks the data model to release the users component lock, then clears the local flag so exit
	 * and save do not release it again.
	 */
	private void unLock()
	{
		dm.unlockUsersComponent();
		setLocked(false);
	}

	private boolean canModifyTreeNodes()
	{
		return true;
	}
}
