/*
 * Serves the role permission grid for the import being edited, with one row per role in the import
 * set and blank rows padding it to at least ten. A role's permissions come from the import's own
 * entry for that role if there is one, and otherwise from the default role security; the Source
 * column shows which was used. Editing a permission creates that entry when needed and marks the
 * import dirty in the imports table model. Deleting a row removes the entry, so the role falls
 * back to the default. Until setImport selects an import, only the role column shows values and
 * nothing can be edited.
 */
package com.zalvorio.Client.Modules.ModelAdmin.InterfacesComponent.Imports;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.Modules.SecurityAdmin.SecurityUtilities;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Misc.LocalId;
import com.zalvorio.Client.UIComponents.Misc.LocalString;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Interfaces.Import;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.SecurityAdmin.Role;

import javax.swing.DefaultCellEditor;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

// --- The table model for the table containing the security definintions for the import
// --- This will show the roles and the permissions attached to them.
// --- The information shown will be the defined role security in the import itself or,
// --- if there is none, the default role security.

public class ImportSecurityRolesTableModel extends BaseTableModel {

  private ModelAdminDataModel dm;
  private Module module;
  private ImportsSubComponent importsSubComponent;
  private Import currentImport;
  private SecurityUtilities securityUtilities;

  public ImportSecurityRolesTableModel(Application application, ModelAdminDataModel dm,
      Module module, ImportsSubComponent importsSubComponent) {
    super(application);
    this.dm=dm;
    this.module=module;
    this.importsSubComponent=importsSubComponent;
    securityUtilities=new SecurityUtilities(application);
  }

  public void setImport(Import imp) {
    // With no import the table is disabled, and the data-changed event makes every row re-read its
    // values for the newly selected import.
    getBaseTable().setEnabled(imp!=null);
    currentImport=imp;
    fireTableDataChanged();
  }

  public Class getColumnClass(int col) {
    return super.getColumnClass(col);
  }

  /**
   * Columns 0 to 2 get no editor because isCellEditable never allows them; column 4 offers the
   * yes/no levels and column 3 the standard levels.
   */
  public TableCellEditor getColumnEditor(int col) {
    switch (col) {
      case 0:
      case 1:
      case 2:
        return null;
      case 4:
        return new DefaultCellEditor(ComponentFactory.createFixedSizeComboBox(
              10,10,securityUtilities.getYesNoSecurityLevels()));        
      default:
        return new DefaultCellEditor(ComponentFactory.createFixedSizeComboBox(
              10,10,securityUtilities.getStandardSecurityLevels()));        
    }
  }
  
  public TableCellRenderer getColumnRenderer(int col) {
    return super.getColumnRenderer(col);
  }
  
  public int getColumnCount() {
    return 5;
  }

  public int getPreferredColumnWidth(int col) {
    if (col==0)
      return 115;
    if (col==1)
      return 60;
    return 60;
  }

  public String getColumnName(int columnIndex) {
    switch (columnIndex) {
      case 0: return getApplication().getLocalName("Role");
      case 1: return getApplication().getLocalName("Source");
      case 2: return getApplication().getLocalName("Create\nNew");
      case 3: return getApplication().getLocalName("Definition");
      case 4: return getApplication().getLocalName("Execute");
      default: return null;
    }
  }
  
  public int getRowCount() {
    // Pads the grid to at least ten rows: three roles give ten rows, and rows 3 to 9 read as null
    // and are never editable.
    if (getPopulatedRowCount()<10)
      return 10;
    return getPopulatedRowCount();
  }

  public int getPopulatedRowCount() {
    return dm.getImportSet().getAllRoles().size();
  }
  
  public ObjectSecurity getRoleDefaultSecurity(Role role) {
    if (role==null) return null;
    // Fallback source: asks for the role's security among the default role security imports, with
    // a placeholder import named "<Default>" standing for the import.
    return securityUtilities.getRoleSecurity(new Import("<Default>"),role,dm.getImportSet().getDefaultRoleSecurityImports());   
  }
    
  public Object getValueAt(int row, int col) {
    if (row<0 || row>=getPopulatedRowCount())
      return null;
    Role role=dm.getImportSet().getAllRoles().elementAt(row);
    LocalString source=new LocalString(getApplication(),"None");
    
    // Source stays None only when neither the import nor the defaults hold an entry for this role;
    // an import-level entry takes precedence over the default and is labelled Role.
    ObjectSecurity sec = securityUtilities.getRoleSecurity(currentImport,role);
    if (sec==null) {
      sec=getRoleDefaultSecurity(role);
      if (sec!=null)
        source=new LocalString(getApplication(),"Default");
    } else {
      source=new LocalString(getApplication(),"Role");
    }
    
    switch (col) {
      case 0: return role;
      case 1: 
        if (currentImport==null) return null;
        return source;
      case 2:
        if (currentImport==null) return null;
        return new LocalString(getApplication(),"N/A");
      default: 
        if (currentImport==null)
          return null;
        // With no entry anywhere, Execute shows No (id 1) and Definition shows None (id 0).
        if (sec==null) {
          if (col==4)
            return new LocalId(getApplication(),1,"No");
          else
            return new LocalId(getApplication(),0,"None");
        }
        // Column c reads slot c-2 of the context levels, so Definition (3) shows slot 1 and
        // Execute (4) shows slot 2.
        return securityUtilities.getDescriptionForSecurityLevel(sec.getContextSecLevels()[col-2]);
    }
  }

  public boolean isCellEditable(int row, int col) {
    if (currentImport==null)
      return false;
    if (!isEnabled()) return false;
    if (row<0 || row>=getPopulatedRowCount())
      return false;
    if (col==0 || col==1 || col==2)
      return false;
    if (!importsSubComponent.isCurrentImportEditable())
      return false;
    // Only users whose major role is 0 or 1 may edit; any higher value leaves the grid read-only.
    if (getApplication().getSessionManager().getUser().getMajorRole()>1)
      return false;
    return true;
  }

  public void setValueAt(Object value,int row, int col) {
    if (row<0 || row>=getPopulatedRowCount())
      return;
    if (col<2)
      return;
    // The new level is taken from the LocalId's id, so values of any other type are ignored.
    if (value==null || (!(value instanceof LocalId)))
      return;
    LocalId id=(LocalId)value;
    Role role=dm.getImportSet().getAllRoles().elementAt(row);
    ObjectSecurity sec = securityUtilities.getRoleSecurity(currentImport,role);
    if (sec==null) {
      // The role has no entry in this import yet, so one is built with slots 0 and 2 set to 1 and
      // the rest 0, then the edited slot is set; choosing id 2 under Definition gives levels
      // 1,2,1,0,...
      int[] cs=new int[10];
      cs[0]=1;
      cs[2]=1;
      sec=new ObjectSecurity(role,currentImport,cs);
      currentImport.getRoleSecurity().addElement(sec);
      sec.getContextSecLevels()[col-2]=id.getId();
      // The row is refreshed because its Source changes to Role once the import holds its own
      // entry.
      fireTableRowsUpdated(row,row);
    }
    sec.getContextSecLevels()[col-2]=id.getId();
    // Every accepted edit flags the import as changed in the imports table model.
    importsSubComponent.getImportsTableModel().setDirty(currentImport);
  }

  public boolean canInsertRowAbove(int row) {
    return false;
  }

  public boolean canInsertRowBelow(int row) {
    return false;
  }

  public boolean canDeleteRow(int row) {
    // A row can be deleted only when its permissions are editable and the import holds its own
    // entry for the role; rows showing default security have nothing to remove.
    if (!isCellEditable(row,3))
      return false;
    if (!super.canDeleteRow(row))
      return false;
    Role role=dm.getImportSet().getAllRoles().elementAt(row);
    ObjectSecurity sec = securityUtilities.getRoleSecurity(currentImport,role);
    if (sec==null)
      return false;
    return true;
  }

  public boolean shouldAppend(int row, int col) {
    return false;
  }

  public void checkRow(int row) {
    super.checkRow(row);
  }

  public void insertRowAbove(int row) {
  }

  public void insertRowBelow(int row) {
  }

  public void deleteRow(int row, boolean warning) {
    Role role=dm.getImportSet().getAllRoles().elementAt(row);
    ObjectSecurity sec = securityUtilities.getRoleSecurity(currentImport,role);
    if (sec==null)
      return;
    // Without the import's entry the row shows the default security again, so the whole table is
    // refreshed and the import flagged as changed.
    currentImport.getRoleSecurity().removeElement(sec);
    fireTableDataChanged();
    importsSubComponent.getImportsTableModel().setDirty(currentImport);
  }

  public void appendRow(int row) {
  }

  public Object getRowObject(int rowIndex) {
    return null;
  }
  
  public boolean isColumnSortable(int col) {
    return false;
  }
  
  public void sortColumn(int col) {
  }

}
