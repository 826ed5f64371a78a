/*
 * Backs a two-column table that lists the contexts of one secured object type. For the role
 * selected in the roles table, it also shows the security level held for each context. The owner
 * sets the object type and context vector, then fires a data change. Cell values are read live
 * from the selected role's defaults for that type, so only the context list is held here. An edit
 * in the level column stores the chosen level id in that role's object security, stamps who
 * changed it and when, marks the role changed, refreshes its row in the roles table and flags the
 * roles component dirty.
 */
package com.zalvorio.Client.Modules.SecurityAdmin.RolesComponent.RoleManagement;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.ComponentState;
import com.zalvorio.Client.Modules.SecurityAdmin.SecurityUtilities;
import com.zalvorio.Client.UIComponents.ComboBox.SearchableComboBox;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Misc.LocalId;
import com.zalvorio.Client.UIComponents.Misc.LocalString;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.SecurityAdmin.Role;

import java.awt.Component;
import java.util.Date;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class ContextsTableModel extends BaseTableModel 
{
   /**
    * One entry per context; the row index is also the context index passed to the level lookups
    * and to the object security.
    */
   private Vector<LocalId>      contexts = new Vector<LocalId>();
   /**
    * Key of the object type shown; null until setObjectType is called, and passed to every level
    * lookup.
    */
   private String               objectType;
   private SecurityUtilities    securityUtilities;
   /**
    * The selected role is always fetched through this model's selected row rather than being
    * stored here.
    */
   private RolesTableModel      rolesTableModel;
   private ComponentState       rolesComponent;


   //------------------------------------------------------------
   public ContextsTableModel(Application application, RolesTableModel rolesTableModel, ComponentState rolesComponent)
   {
      super(application);
      securityUtilities       = new SecurityUtilities(application);
      this.rolesTableModel    = rolesTableModel;
      this.rolesComponent     = rolesComponent;
   }


   //------------------------------------------------------------
   public TableCellEditor getColumnEditor(int col)
   {
      if (col == 1)
         {
            // The yes/no levels are only the starting items; they are replaced for each row each
            // time the editor opens.
            return(new DefaultCellEditor(ComponentFactory.createFixedSizeComboBox(10, 10, securityUtilities.getYesNoSecurityLevels())) 
               {
                  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) 
                  {
                     SearchableComboBox comboBox = (SearchableComboBox)super.getTableCellEditorComponent(table, value, isSelected, row, column);
                     // Each context can offer its own set of levels, so the items are reloaded for
                     // the row being edited.
                     comboBox.setVector(securityUtilities.getSecurityLevelsForObjectTypeContext(objectType, row));
                     
                     //------------------------------------------------------------
                     //reselect the cell value after replacing the combo items
                     //------------------------------------------------------------
                     delegate.setValue(value);

                     return(comboBox);
                  }
                  
            });
         }
      
      // Any column other than 1 gets null, so only the level column has this combo editor.
      return(null);
   }
   
   
   //------------------------------------------------------------
   public int getColumnCount()
   {
      return(2);
   }


   //------------------------------------------------------------
   public int getPreferredColumnWidth(int columnIndex)
   {
      switch (columnIndex)
         {
            case 0:  return(120);
            case 1:  return(80);
            // -1 for any column outside 0..1.
            default: return(-1);
         }
   }


   //------------------------------------------------------------
   public String getColumnName(int columnIndex)
   {
      switch (columnIndex)
         {
            case 0:  return(getApplication().getLocalName("Context"));
            case 1:  return(getApplication().getLocalName("Security Level"));
            default: return(null);
         }
   }


   //------------------------------------------------------------
   public int getPopulatedRowCount()
   {
      return(contexts.size());
   }


   //------------------------------------------------------------
   public Object getValueAt(int rowIndex, int columnIndex)
   {
      // An out-of-range row, including any row when the context list is empty, gives null;
      // setValueAt treats null as nothing to edit.
      if (rowIndex < 0 || rowIndex >= contexts.size())
         return(null);

      // Looked up again on every call; role can be null, which the level column handles below.
      Role role = (Role)rolesTableModel.getRowObject(rolesTableModel.getSelectedRow());

      switch (columnIndex)
         {
            case 0: return(contexts.get(rowIndex));
            case 1: 
               if (role == null)
                  return(null);
               
               ObjectSecurity os = role.getDefaultsForObjectType(objectType);
               if (os == null)
                  return(null);

               // A context that offers no levels shows the text "N/A" in place of a level, and
               // isCellEditable refuses to edit it.
               if (securityUtilities.getSecurityLevelsForObjectTypeContext(objectType, rowIndex).size() == 0)
                  return(new LocalString(getApplication(), "N/A"));
 
               // Levels are stored by position, so row i reads index i of the object security; the
               // context order must match the order used when the levels were created.
               int level = os.getContextSecLevel(rowIndex);
               // The stored int is turned into its description item for display; setValueAt
               // compares new values against this.
               return(securityUtilities.getDescriptionForSecurityLevel(level));

            default: return(null);
         }
   }


   //------------------------------------------------------------
   public void setValueAt(Object aValue, int rowIndex, int columnIndex) 
   {
      // A null current value (bad row, no role, no defaults) means there is nothing to edit.
      if (getValueAt(rowIndex, columnIndex) == null)
         return;

      // An unchanged value returns early, so a no-op edit does not stamp the role or mark the
      // component dirty.
      if (getValueAt(rowIndex, columnIndex).equals(aValue))
         return;
      
      Role role = (Role)rolesTableModel.getRowObject(rolesTableModel.getSelectedRow());
      ObjectSecurity os = role.getDefaultsForObjectType(objectType);
      if (os == null || rowIndex < 0 || rowIndex >= contexts.size() || columnIndex != 1)
         return;

      // Only a LocalId carries a level id; its id is the value that gets stored.
      if (aValue == null || !(aValue instanceof LocalId))
         return;
      
      LocalId id = (LocalId)aValue;
      os.setContextSecLevel(rowIndex, id.getId());

      //------------------------------------------------------------
      //set the role fields and fire table updated
      //------------------------------------------------------------
      role.setWhoLastUpdated(getApplication().getSessionManager().getSession().getUser());
      role.setWhenLastUpdated(new Date());
      role.setChanged(true);
      
      int index = rolesTableModel.getSelectedRow();
      // Only the selected role's row is refreshed, so its updated fields redraw.
      rolesTableModel.fireTableRowsUpdated(index, index);
      
      // In RoleManagementSubComponent this also flags the data model's roles as updated, so the
      // change gets saved.
      rolesComponent.setDirty(true);
   }    


   //------------------------------------------------------------
   public boolean isCellEditable(int rowIndex, int colIndex)
   {
      // Context names are read-only.
      if (colIndex == 0)
         return(false);

      if (rowIndex < 0 || rowIndex >= contexts.size())
         return(false);

      //------------------------------------------------------------
      //only enabled if there's an entry available to edit
      //------------------------------------------------------------
      if (securityUtilities.getSecurityLevelsForObjectTypeContext(objectType, rowIndex).size() == 0)
         return(false);

      // Once the range and level checks pass, the base model decides.
      return(super.isCellEditable(rowIndex, colIndex));
   }


   //------------------------------------------------------------
   public boolean canInsertRowAbove(int row)
   {
      // Rows come only from setContexts, so the table refuses structural edits, and the matching
      // insert, delete and append methods below do nothing.
      return(false);
   }
   

   //------------------------------------------------------------
   public boolean canInsertRowBelow(int row)
   {
      return(false);
   }
   

   //------------------------------------------------------------
   public boolean canDeleteRow(int row)
   {
      return(false);
   }


   //------------------------------------------------------------
   public boolean shouldAppend(int row, int col)
   {
      return(false);
   }
   
   
   //------------------------------------------------------------
   public void insertRowAbove(int row)
   {
   }


   //------------------------------------------------------------
   public void insertRowBelow(int row)
   {
   }


   //------------------------------------------------------------
   public void deleteRow(int row, boolean warning)
   {
   }


   //------------------------------------------------------------
   public void appendRow(int row)
   {
   }


   //------------------------------------------------------------
   public Object getRowObject(int rowNo)
   {
      // The model has no row object for any row.
      return(null);
   }
   

   //------------------------------------------------------------
   public void setObjectType(String objectType)
   {
      this.objectType = objectType;
   }


   //------------------------------------------------------------
   public void setContexts(Vector<LocalId> contexts)
   {
      // The caller must fire a data change afterwards, as updateRoleDefaultsPanel does after also
      // setting the object type.
      this.contexts = contexts;
   }
}
