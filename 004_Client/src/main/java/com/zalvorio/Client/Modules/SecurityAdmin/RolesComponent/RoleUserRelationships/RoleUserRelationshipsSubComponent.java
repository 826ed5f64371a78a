/*
 * Builds the role and user relationship screen: a role tree with its toolbar on the left and a
 * table of the data model's users on the right, joined in a horizontal split pane. The users table
 * starts drags from its rows, and a drop handler is built from the tree, the table and a JVM-local
 * User data flavor. enter reloads user-role data unless the component is locked and then rebuilds
 * the whole view. exit clears the lock, removes any lock indicator and discards pending user-role
 * deletes. save writes through the data model only when dirty, and marking the component dirty
 * also marks user roles as updated in the data model.
 */
package com.zalvorio.Client.Modules.SecurityAdmin.RolesComponent.RoleUserRelationships;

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
import javax.swing.ScrollPaneConstants;
import javax.swing.TransferHandler;
import javax.swing.UIManager;

public class RoleUserRelationshipsSubComponent extends SecuritySubComponentBase
{

    private SecurityAdminDataModel dm;
    /**
     * Recreated on every initialize call.
     */
    private UserRoleTree userRoleTree;
    /**
     * Kept so the next initialize can remove the old split pane before adding a new one.
     */
    private JSplitPane splitter;
    /**
     * While true, enter skips reloading user roles; exit and save clear it through unLock.
     */
    private boolean isLocked = false;
    private String lockedBy = "";
    /**
     * Removed from the indicator panel and cleared on exit.
     */
    private LockedIndicator lockedLabel = null;

    public RoleUserRelationshipsSubComponent(Application application, SecurityAdminModule module, SecurityAdminDataModel dm)
    {
        super(application, module);
        this.dm = dm;
    }

    @Override
    public void initialize()
    {
        // initialize runs on every enter, so the previous split pane must be removed or a second
        // one would be added beside it.
        if (splitter != null)
        {
            remove(splitter);
        }

        // role tree on left
        userRoleTree = new UserRoleTree(getApplication(), dm, this, false);
       
        JScrollPane treeScrollPane = new JScrollPane(userRoleTree);
        JLabel treeHdr = ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("Roles"), 50, 20);
        treeHdr.setHorizontalAlignment(JLabel.CENTER);
        treeHdr.setBorder(UIManager.getBorder("TableHeader.cellBorder"));
        treeScrollPane.setColumnHeaderView(treeHdr);
        treeScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        treeScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        JPanel treeDiagramPanel = new JPanel(new BorderLayout());
        treeDiagramPanel.add(userRoleTree.getToolBar(), BorderLayout.WEST);
        treeDiagramPanel.add(treeScrollPane, BorderLayout.CENTER);

         // users on right
        UserRoleTableModel tm = new UserRoleTableModel(getApplication(), dm.getUserRoleSet().getUsers(), false);
        final BaseTable usersTable = new BaseTable(tm);
        usersTable.setRowHeight(16);
        usersTable.setHeaderHeight(20);
        usersTable.setRowSelectionAllowed(true);
        usersTable.setColumnSelectionAllowed(false);
        usersTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        usersTable.setIntercellSpacing(new Dimension(2, 0));
        usersTable.setShowHorizontalLines(false);

        // start the drag export whenever the mouse is dragged over the table
        usersTable.addMouseMotionListener(new MouseMotionAdapter()
        {

            @Override
            public void mouseDragged(MouseEvent e)
            {
                try
                {
                    // A drag is started from every mouse-dragged event on the table.
                    usersTable.getTransferHandler().exportAsDrag(usersTable, e, TransferHandler.COPY);
                }
                catch (Exception ex)
                {
                // ignore errors
                }
            }
        });

        BaseTableAssembly rolesTableAssembly = new BaseTableAssembly(getApplication(), usersTable);
        rolesTableAssembly.getScrollPane().getViewport().setBackground(Color.white);
        rolesTableAssembly.removeToolBar();
        rolesTableAssembly.removeRowSelectionIndicator();
        rolesTableAssembly.setMenuManager(getModule().getMenuManager());
        rolesTableAssembly.getScrollPane().setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        rolesTableAssembly.getScrollPane().setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        JPanel rolesTablePanel = new JPanel(new BorderLayout());
        rolesTablePanel.add(rolesTableAssembly, BorderLayout.CENTER);

        if (canModifyTreeNodes())
        {
            // The handler is built with the tree, the table and a JVM-local flavor named User, and
            // is not kept in a field.
            new UserRoleTreeDNDTransferHandler(dm, userRoleTree, usersTable, new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType, "User"), false);
            // The table's own handler has no property and only reports MOVE as its source action.
            usersTable.setTransferHandler(new TransferHandler(null)
            {
                @Override
                public int getSourceActions(JComponent c)
                {
                    return MOVE;
                }
            });
            usersTable.setDragEnabled(true);
        }
        else
        {
            // Without modify rights the tree is made read-only and cannot drag.
            userRoleTree.setEditable(false);
            userRoleTree.setDragEnabled(false);
        }

        splitter = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treeDiagramPanel, rolesTablePanel);
        // A resize weight of 0.6 gives the tree 60 percent of any extra width.
        splitter.setResizeWeight(0.6);
        add(splitter, BorderLayout.CENTER);
    }

    @Override
    public void enter()
    {
        // Data is reloaded only when unlocked, and the view is always rebuilt afterwards so it
        // reflects the data model.
        if (!isLocked())
        {
            dm.loadUserRoles();
        }
        initialize();
        super.enter();
    }

    @Override
    public void exit()
    {
        if (isLocked())
        {
            unLock();
        }
        if (lockedLabel != null)
        {
            // The indicator is detached from the panel and the reference cleared, so a later exit
            // does not try to remove it again.
            getIndicatorPanel().remove(lockedLabel);
            lockedLabel = null;
        }
        // Pending user-role deletes are discarded on leaving, so they cannot carry over to a later
        // visit.
        dm.getUserRoleSet().getUserRoleDeletes().clear();
        super.exit();
    }

    @Override
    public boolean save()
    {
        if (!isDirty())
        {
            // A clean component reports success without calling the data model.
            return true;
        }
        boolean ret = dm.saveUserRolesComponent();
        if (ret)
        {
            // The dirty flag is cleared only when the data model reports a successful save.
            setIsDirty(false);
        }
        // When this component is not the selected one, the lock is cleared whatever the save
        // result.
        if (!isSelected())
        {
            unLock();
        }
        return ret;
    }

    @Override
    public void menuSelected(ActionEvent e, int actionId)
    {
    }

    @Override
    public void endEditing()
    {
    }

    @Override
    public String getDisplayName()
    {
        return getApplication().getLocalName("Role / User Relationship");
    }

    @Override
    public String getId()
    {
        // The id is the fixed untranslated name, while getDisplayName returns the localized one.
        return "Role / User Relationship";
    }

    @Override
    public ImageIcon getImageIcon()
    {
        return getApplication().getImage(UIConstants.USERS_SMALL);
    }

    @Override
    public void setIsDirty(boolean state)
    {
        super.setIsDirty(state);
        // Only setting dirty is passed to the data model; clearing it leaves the
        // user-roles-updated flag as it was.
        if (state)
        {
            dm.setIsUserRolesUpdated(true);
        }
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
        return this.isLocked;
    }

    public String getLockedBy()
    {
        return lockedBy;
    }

    private void unLock()
    {
        setLocked(false);
    }

    private boolean canModifyTreeNodes()
    {
        return true;
    }
}
