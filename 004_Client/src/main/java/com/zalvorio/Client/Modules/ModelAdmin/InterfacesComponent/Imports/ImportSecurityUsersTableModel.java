/*
 * Serves the user permission grid for the import being edited, with one row per user in the import
 * set and blank rows padding it to at least ten. A user's permissions come from the first of three
 * sources that has an entry: the import's own entry for that user, the import's role entries
 * matched through the user's roles, then the default role security. The Source column names the
 * source used. Editing creates or updates the import's user entry and marks the import dirty in
 * the imports table model. Deleting a row drops that entry, so the user falls back to role or
 * default security.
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
import com.zalvorio.ClientServer.Data.Session.User;

import javax.swing.DefaultCellEditor;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

// --- The table model for the table containing the security definintions for the import
// --- This will show the users and the permissions attached to them.
// --- The information shown will be the defined user security in the import itself or,
// --- if there is none, the role security of the import or the default role security.

public class ImportSecurityUsersTableModel extends BaseTableModel {

  private ModelAdminDataModel dm;
  private Module module;
  private ImportsSubComponent importsSubComponent;
  private Import currentImport;
  private SecurityUtilities securityUtilities;

  public ImportSecurityUsersTableModel(Application application, ModelAdminDataModel dm,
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
      return 50;
    return 60;
  }

  public String getColumnName(int columnIndex) {
    switch (columnIndex) {
      case 0: return getApplication().getLocalName("User");
      case 1: return getApplication().getLocalName("Source");
      case 2: return getApplication().getLocalName("Create\nNew");
      case 3: return getApplication().getLocalName("Definition");
      case 4: return getApplication().getLocalName("Execute");
      default: return null;
    }
  }
  
  public int getRowCount() {
    // Pads the grid to at least ten rows: two users give ten rows, and rows 2 to 9 read as null
    // and are never editable.
    if (getPopulatedRowCount()<10)
      return 10;
    return getPopulatedRowCount();
  }

  public int getPopulatedRowCount() {
    return dm.getImportSet().getAllUsers().size();
  }
  
  public ObjectSecurity getRoleDefaultSecurityForUser(User user) {
    if (user==null) return null;
    // Last fallback: asks against the default role security imports and the import set's user
    // roles, with a placeholder import named "<Default>" standing for the import.
    return securityUtilities.getRoleSecurityForUser(new Import("<Default>"),user,dm.getImportSet().getDefaultRoleSecurityImports(),dm.getImportSet().getUserRoles());   
  }
    
  public Object getValueAt(int row, int col) {
    if (row<0 || row>=getPopulatedRowCount())
      return null;
    User user=dm.getImportSet().getAllUsers().elementAt(row);
    LocalString source=new LocalString(getApplication(),"None");
    
    ObjectSecurity sec = securityUtilities.getUserSecurity(currentImport,user);
    if (sec==null) {
      // The null check avoids calling getRoleSecurity on a missing import. The import's own role
      // entries are tried before the defaults, so a match here shows Source Role.
      sec=securityUtilities.getRoleSecurityForUser(currentImport,user,currentImport==null ? null : currentImport.getRoleSecurity(),dm.getImportSet().getUserRoles());
      if (sec==null) {
        sec=getRoleDefaultSecurityForUser(user);
        if (sec!=null)
          source=new LocalString(getApplication(),"Default");
      } else {
        source=new LocalString(getApplication(),"Role");
      }
    } else {
      source=new LocalString(getApplication(),"User");
    }
    
    switch (col) {
      case 0: return user;
      case 1: 
        if (currentImport==null) return null;
        return source;
      case 2:
        if (currentImport==null) return null;
        return new LocalString(getApplication(),"N/A");
      default: 
        if (currentImport==null)
          return null;
        // With no entry from any of the three sources, Execute shows No (id 1) and Definition
        // shows None (id 0).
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
    User user=dm.getImportSet().getAllUsers().elementAt(row);
    // The signed-in user cannot change the permissions in their own row, and because canDeleteRow
    // reuses this check, cannot delete it either.
    if (user.equals(getApplication().getSessionManager().getUser()))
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
    
    User user=dm.getImportSet().getAllUsers().elementAt(row);
    ObjectSecurity sec = securityUtilities.getUserSecurity(currentImport,user);
    if (sec==null) {
      // The user has no entry in this import yet, so one is built with slots 0 and 2 set to 1 and
      // the rest 0, then the edited slot is set; choosing id 0 under Execute gives levels
      // 1,0,0,0,...
      int[] cs=new int[10];
      cs[0]=1;
      cs[2]=1;
      sec=new ObjectSecurity(user,currentImport,cs);
      currentImport.getUserSecurity().addElement(sec);
      sec.getContextSecLevels()[col-2]=id.getId();
      // The row is refreshed because its Source changes to User once the import holds a user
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
    // A row can be deleted only when it is editable and the import holds a user entry for it; rows
    // showing role or default security have nothing to remove.
    if (!isCellEditable(row,3))
      return false;
    if (!super.canDeleteRow(row))
      return false;
    User user=dm.getImportSet().getAllUsers().elementAt(row);
    ObjectSecurity sec = securityUtilities.getUserSecurity(currentImport,user);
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
    User user=dm.getImportSet().getAllUsers().elementAt(row);
    ObjectSecurity sec = securityUtilities.getUserSecurity(currentImport,user);
    if (sec==null)
      return;
    // Without the user entry the row shows role or default security again, so the whole table is
    // refreshed and the import flagged as changed.
    currentImport.getUserSecurity().removeElement(sec);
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
