/*
 * Builds the role management screen: a roles table on top, and below it a list of secured object
 * types beside a table of security levels for each context. Selecting a role (rowObjectChanged) or
 * an object type (valueChanged) runs updateRoleDefaultsPanel. That method creates any missing
 * default object security for the type on the selected role and points the contexts model at the
 * type's contexts. Level edits call setDirty, which also flags the data model's roles as updated;
 * save hands them to the data model. Menu action 185 duplicates the selected role and its
 * defaults, and is enabled only when nothing is unsaved and a role is selected.
 */
package com.zalvorio.Client.Modules.SecurityAdmin.RolesComponent.RoleManagement;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.ComponentState;
import com.zalvorio.Client.Modules.SecurityAdmin.SecurityAdminDataModel;
import com.zalvorio.Client.Modules.SecurityAdmin.SecurityAdminModule;
import com.zalvorio.Client.Modules.SecurityAdmin.SecuritySubComponentBase;
import com.zalvorio.Client.Modules.SecurityAdmin.SecurityUtilities;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Dialogs.DuplicateDialog;
import com.zalvorio.Client.UIComponents.Misc.LocalId;
import com.zalvorio.Client.UIComponents.Misc.LocalString;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.SecurityAdmin.Role;
import com.zalvorio.ClientServer.Interfaces.Secureable;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.util.Date;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.SpringLayout;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class RoleManagementSubComponent extends SecuritySubComponentBase implements ComponentState, ListSelectionListener 
{
   /**
    * Shared data model holding the loaded roles and pending role deletes, and doing the save and
    * duplicate work.
    */
   private SecurityAdminDataModel      dm;
  
   //------------------------------------------------------------
   private SecurityUtilities           securityUtilities;
   private RolesTableModel             rolesTableModel;
   private ContextsTableModel          contextsTableModel;
   private JList                       objectTypeList;
   private JPanel                      defaultsPanel;


   //------------------------------------------------------------
   public RoleManagementSubComponent(Application app, SecurityAdminModule module, SecurityAdminDataModel dm)
   {
      super(app, module);
      this.dm = dm;

      securityUtilities = new SecurityUtilities(app);

      initialize();
   }


   //------------------------------------------------------------
   public void initialize()
   {
      //------------------------------------------------------------
      //roles panel
      //------------------------------------------------------------
      JPanel rolesPanel = new JPanel(new BorderLayout());
      rolesTableModel = new RolesTableModel(getApplication(), dm, this);
      
      BaseTable rolesTable = new BaseTable(rolesTableModel);
      // Uses the same 40 that duplicateRole passes to DuplicateDialog for a new role id.
      rolesTable.setColumnInputLimit(0, 40);
      rolesTable.setRowHeight(20);
      rolesTable.setHeaderHeight(40);
      
      BaseTableAssembly rolesAssembly = new BaseTableAssembly(getApplication(), rolesTable);
      rolesPanel.add(rolesAssembly, BorderLayout.WEST);
      rolesAssembly.setMenuManager(getModule().getMenuManager());
      // The roles table assembly gets focus first when the module opens.
      getModule().setInitialFocusComponent(rolesAssembly);
      
      //------------------------------------------------------------
      //object type list
      //------------------------------------------------------------
      objectTypeList = new JList(securityUtilities.getSecuredObjectTypeList())
      {
         public Dimension getPreferredSize()
         {
            // Width is fixed at 150 while the height follows the list's content.
            return(new Dimension(150, super.getPreferredSize().height));
         }
      };

      objectTypeList.setCellRenderer(new ObjectTypeListCellRenderer());
      // updateRoleDefaultsPanel reads a single selected value, so only one type can be chosen.
      objectTypeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      
      // Every selection change reloads the contexts table through valueChanged.
      objectTypeList.addListSelectionListener(this);
      
      JScrollPane scrollPane = new JScrollPane(objectTypeList);
      scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
      scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
      
      JPanel objectTypePanel = new JPanel(new BorderLayout());
      
      String title = getApplication().getLocalName("Object Types");
      TitledBorder titleBorder = ComponentFactory.createStandardTitledBorder(title);
      objectTypePanel.setBorder(titleBorder);

      objectTypePanel.add(scrollPane, BorderLayout.CENTER);
      
      //------------------------------------------------------------
      //contexts panel
      //------------------------------------------------------------
      contextsTableModel = new ContextsTableModel(getApplication(), rolesTableModel, this);
      BaseTable contextsTable = new BaseTable(contextsTableModel);
      // A header height of 0 hides the column headers; the panel's titled border names the table
      // instead.
      contextsTable.setHeaderHeight(0);
      contextsTable.setRowHeight(20);
      
      BaseTableAssembly contextsAssembly = new BaseTableAssembly(getApplication(), contextsTable);
         
      JPanel contextsPanel = new JPanel(new BorderLayout());
    
      title = getApplication().getLocalName("Security Levels");
      titleBorder = ComponentFactory.createStandardTitledBorder(title);
      contextsPanel.setBorder(titleBorder);
      
      contextsPanel.add(contextsAssembly, BorderLayout.CENTER);
      
      //------------------------------------------------------------
      //object type & context
      //------------------------------------------------------------
      JPanel objectTypeContextsPanel = new JPanel(new SpringLayout());
      
      objectTypeContextsPanel.add(objectTypePanel);
      objectTypeContextsPanel.add(contextsPanel);
      
      // One row of two cells, the type list on the left and the levels table on the right, with 1
      // pixel of padding.
      SpringUtilities.makeCompactGrid(objectTypeContextsPanel,
                                      1, 2, //rows, cols
                                      0, 0, //initial x, y
                                      1, 1);//x pad, y pad
   
      //------------------------------------------------------------
      //role defaults
      //------------------------------------------------------------
      defaultsPanel = new JPanel(new BorderLayout());
      // Placed WEST so the pair keeps its preferred width instead of filling the panel.
      defaultsPanel.add(objectTypeContextsPanel, BorderLayout.WEST);
      
      //------------------------------------------------------------
      //main role panel - roles and defaults
      //------------------------------------------------------------
      JSplitPane splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT, rolesPanel, defaultsPanel);
      // Extra height is shared evenly between the roles table and the defaults panel.
      splitter.setResizeWeight(0.5);
      
      add(splitter, BorderLayout.CENTER);
   }


   //------------------------------------------------------------
   public void setTableInitialPos()
   {
      // The current cell is saved before the re-sort and data change so it can be restored
      // afterwards.
      int sr = rolesTableModel.getSelectedRow();
      int sc = rolesTableModel.getSelectedColumn();
      
      rolesTableModel.resetSort();
      rolesTableModel.fireTableDataChanged();

      // Selecting the first type fires valueChanged, which loads the contexts table for the
      // selected role.
      objectTypeList.setSelectedIndex(0);

      //------------------------------------------------------------
      //set initial position
      //------------------------------------------------------------
      if (sr < 0 || sr >= rolesTableModel.getPopulatedRowCount())
         sr = 0;
      if (sc < 0)
         sc = 0;

      rolesTableModel.getBaseTable().setSelectedCell(sr, sc);
   }


   //------------------------------------------------------------
   public void enter()
   {
      // Roles are reloaded on each entry, before the base enter and before the table is positioned
      // on the new data.
      dm.loadRoles();

      super.enter();
      
      setTableInitialPos();

      //------------------------------------------------------------
      //add menu item responders
      //------------------------------------------------------------
      getModule().getMenuManager().addMenuItemResponder(185, this,false);

      setMenuStates();
   }


   //------------------------------------------------------------
   public void exit()
   {
      // Pending role deletes are discarded on leaving the screen.
      dm.getRoleDeletes().clear();
      getModule().getMenuManager().removeMenuItemResponder(185);
      super.exit();
   }
   

   //------------------------------------------------------------
   public boolean save()
   {
      //------------------------------------------------------------
      //nothing to save if we're not dirty
      //------------------------------------------------------------
      if (!isDirty())
         return(true);

      //------------------------------------------------------------
      //call data model to save component
      //------------------------------------------------------------
      boolean ret = dm.saveRolesComponent();
      
      //------------------------------------------------------------
      //only set dirty off if we save...
      //------------------------------------------------------------
      if (ret)
         setDirty(false);

      // This returns the data model save result, so a failed save is reported to the caller.
      return(ret);
   }


   //------------------------------------------------------------
   public String getDisplayName()
   {
      // Localized for display, while getId returns the fixed key.
      return(getApplication().getLocalName("Role Management"));
   }
   
   
   //------------------------------------------------------------
   public String getId()
   {
      return("Role Management");
   }


   //------------------------------------------------------------
   public ImageIcon getImageIcon()
   {
      return(getApplication().getImage(UIConstants.ROLES_SMALL));
   }


   //------------------------------------------------------------
   public void menuSelected(ActionEvent e, int actionId)
   { 
      switch(actionId)
         {
            // 185 is the only action handled; any other id is ignored.
            case 185:  duplicateRole();  break;
         }
   }


   //------------------------------------------------------------
   // L i s t e n e r
   //------------------------------------------------------------
   //------------------------------------------------------------
   public void endEditing()
   {
   }


   //------------------------------------------------------------
   public void rowObjectChanged(Object object)
   {
      // A null object means no role is selected: the title has no role id, and the type list and
      // contexts table are disabled.
      Role role = (Role)object;
      
      String title = (role == null) ? getApplication().getLocalName("Role Defaults") : getApplication().getLocalName("Role Defaults") + " " + role.getRoleId();     
      TitledBorder border = new TitledBorder(BorderFactory.createLineBorder(Color.lightGray, 1), title);
      border.setTitleFont(new Font("SansSerif", Font.PLAIN, 11));
      border.setTitleColor(Color.blue);
      defaultsPanel.setBorder(border);
      
      objectTypeList.setEnabled(role != null);
      contextsTableModel.getBaseTable().setEnabled(role != null);
      
      // Then the contexts table is reloaded for the new role, and the duplicate menu state is
      // refreshed.
      updateRoleDefaultsPanel();
      setMenuStates();
   }


   //------------------------------------------------------------
   //called when the object type selection changes
   //------------------------------------------------------------
   public void valueChanged(ListSelectionEvent e)  
   {
      // Any change to the type selection, including the one made in setTableInitialPos, reloads
      // the contexts table.
      updateRoleDefaultsPanel();
   }


   //------------------------------------------------------------
   private void updateRoleDefaultsPanel()
   {
      // Any open level editor is cancelled first, so its value is not applied after the role or
      // type changes.
      contextsTableModel.cancelEdit();
      Role role = (Role)rolesTableModel.getRowObject(rolesTableModel.getSelectedRow());
      // With no role selected, the contexts table is left as it is; rowObjectChanged has already
      // disabled it.
      if (role == null)
         return;
      
      //------------------------------------------------------------
      //only update the role defaults for the selected object type
      //------------------------------------------------------------
      String objectType = ((LocalString)objectTypeList.getSelectedValue()).getKey();
      // The order of this vector sets the row indices that the level array and the contexts model
      // both use.
      Vector<LocalId> contexts = securityUtilities.getContextsForObjectType(objectType);

      //------------------------------------------------------------
      //if defaults don't exist for this object type, create set of
      //object security for that type
      //------------------------------------------------------------
      if (objectType != null && !role.defaultsContainObjectType(objectType))
         {
            // For a type the role has no defaults for, one level is built per context, set to the
            // first level that context offers. For example, with 3 contexts where context 1 offers
            // none, the levels are {first of 0, 0, first of 2}.
            Secureable securable = securityUtilities.getSecurableForObjectType(objectType);
            int levels[] = new int[contexts.size()];
            
            for (int i=0; i < levels.length; i++)
               {
                  Vector<LocalId> availableLevels = securityUtilities.getSecurityLevelsForObjectTypeContext(objectType, i);

                  if (availableLevels.size() > 0)
                     levels[i] = availableLevels.get(0).getId(); 
               }
            
            ObjectSecurity os = new ObjectSecurity(role, securable, levels);
            // Added straight to the role's defaults so later lookups find it; this step does not
            // mark the component dirty.
            role.getDefaults().add(os);
         }
      
      contextsTableModel.setObjectType(objectType);
      contextsTableModel.setContexts(contexts);
      // The type and contexts are both set before the change is fired, so the redraw sees a
      // matching pair.
      contextsTableModel.fireTableDataChanged(); 
   }


   //------------------------------------------------------------
   public void setDirty(boolean state)
   {
      super.setIsDirty(state);

      //------------------------------------------------------------
      //flag the roles as updated in the data model so they get saved
      //------------------------------------------------------------
      if (state)
         dm.setIsRolesUpdated(true);

      // The menu is refreshed because duplication is blocked while the component is dirty.
      setMenuStates();
   }


   //------------------------------------------------------------
   // M E N U S
   //------------------------------------------------------------
   //------------------------------------------------------------
   public boolean setMenuStates()
   {
      // Enables or disables action 185 and returns the same state.
      boolean state = canDuplicateRole();
      getModule().getMenuManager().setMenuItemState(185, state);
      return(state);
   }


   //------------------------------------------------------------
   private boolean canDuplicateRole()
   {
      // Unsaved changes block duplication; for example, after a level edit the item stays disabled
      // until a successful save clears dirty.
      if (isDirty())
         return(false);

      Role selectedRole = (Role)rolesTableModel.getRowObject(rolesTableModel.getSelectedRow());
      return(selectedRole != null);
   }


   //------------------------------------------------------------
   private void duplicateRole()
   {
      // Repeats the menu condition, so the action does nothing with unsaved changes or no selected
      // role.
      if (!canDuplicateRole())
         return;

      Role selectedRole = (Role)rolesTableModel.getRowObject(rolesTableModel.getSelectedRow());
      
      //------------------------------------------------------------
      //get all roles to check for dups
      //------------------------------------------------------------
      Vector<String> existingRoles = new Vector<String>();
      
      // The ids of all loaded roles are passed to the dialog so it can check the new id against
      // them.
      for (Role role : dm.getRoles())
         existingRoles.add(role.getId());
      
      DuplicateDialog dlg = new DuplicateDialog(getApplication().getAppFrame(), getApplication(), rolesTableModel.getBaseTable().getAssembly().getScrollPane().getViewport(), getApplication().getImageManager().getImage(UIConstants.ROLES_SMALL), "Role", selectedRole.getId(), 40, existingRoles, true);
      dlg.setVisible(true);

      // Any status other than OK abandons the duplication before anything is changed.
      if (dlg.getStatus().getCode() != DuplicateDialog.ST_OK)
         return;

      // The panel is repainted before the wait cursor and message are shown, so the area under the
      // closed dialog is redrawn.
      getApplication().repaintAppPanelNow();
      getApplication().setMessageBarMessage("Duplicating Role...");
      getApplication().setCursorWait();
      
      // The new role takes the id chosen in the dialog.
      Role newRole = new Role(dlg.getDuplicateObjectId());  
      
      //------------------------------------------------------------
      //duplicate the role
      //------------------------------------------------------------
      boolean success = dm.duplicateRole(selectedRole, newRole);
   
      //------------------------------------------------------------
      //duplicate the object security
      //------------------------------------------------------------
      for (ObjectSecurity os : selectedRole.getDefaults())
      {
         // Each default is cloned against the same securable and reassigned to the new role; a
         // CloneNotSupportedException marks failure but the loop carries on with the rest.
         try
         {
            ObjectSecurity osClone = os.clone(os.getSecurable());
            osClone.setUserOrRoleId(newRole);
            
            newRole.getDefaults().add(osClone);
         }
         catch (CloneNotSupportedException ex)
         {
            ex.printStackTrace();
            success = false;
         }
      }
      
      //------------------------------------------------------------
      //update accounting information
      //------------------------------------------------------------
      newRole.setWhenLastUpdated(new Date());
      // Stamps who and when on the new role.
      newRole.setWhoLastUpdated(getApplication().getSessionManager().getUser());

      // The cursor and message bar are reset on both the success and failure paths.
      getApplication().setCursorDefault();
      getApplication().setMessageBarReset();
      
      // On failure the new role is not inserted into the roles list or the table.
      if (!success)
         return;
      
      int index = dm.getRoles().indexOf(selectedRole);
      // Inserted right after the source role; for example, a source at index 2 puts the new role
      // at 3, and row 3 is reported as inserted.
      dm.getRoles().add(index + 1, newRole);
      
      int row = rolesTableModel.getBaseTable().getSelectedRow();
      int col = rolesTableModel.getBaseTable().getSelectedColumn();

      rolesTableModel.fireTableRowsInserted(index + 1, index + 1);
      // Restores the previous cell, so the source role stays selected.
      rolesTableModel.getBaseTable().setSelectedCell(row, col);

      rolesTableModel.resetSort();
   }


   //------------------------------------------------------------
   //fancy cell render for the list
   //------------------------------------------------------------
   private class ObjectTypeListCellRenderer extends DefaultListCellRenderer
   {
      /**
       * LocalString items get the icon for their key and the standard font; other values keep the
       * default look.
       */
      public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
      {
         super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
         if (value != null && value instanceof LocalString)
            {
               LocalString objectType = (LocalString)value;
               setIcon(getApplication().getImageManager().getImageForObject(objectType.getKey(), 0));
               setFont(getApplication().getStandardFont());
               return(this);
            }
         return(this);
      }
   }
}
