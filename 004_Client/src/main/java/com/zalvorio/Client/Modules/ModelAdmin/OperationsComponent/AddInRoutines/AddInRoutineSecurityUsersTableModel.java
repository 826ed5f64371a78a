/*
 * Backs a five-column Swing table that shows, for each user in the add-in routine set, the
 * security that applies to the selected add-in routine, and lets permitted users edit user-level
 * entries. getValueAt resolves each user through three tiers: an explicit user entry on the
 * routine, then the routine's role entries for that user's roles, then the default role security.
 * The Source column names the tier that matched. setValueAt and deleteRow only add, change or
 * remove entries in the routine's user security list, leaving role entries untouched, and each
 * change marks the routine dirty in the sub-component's routines table model.
 */
package com.zalvorio.Client.Modules.ModelAdmin.OperationsComponent.AddInRoutines;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.Modules.SecurityAdmin.SecurityUtilities;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Misc.LocalId;
import com.zalvorio.Client.UIComponents.Misc.LocalString;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutine;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.User;

import javax.swing.DefaultCellEditor;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class AddInRoutineSecurityUsersTableModel extends BaseTableModel
{
  private ModelAdminDataModel dm;
  private Module module;
  private AddInRoutinesSubComponent AddInRoutinesSubComponent;
  private AddInRoutine currentAddInRoutine;
  private SecurityUtilities securityUtilities;
  
  public AddInRoutineSecurityUsersTableModel(Application application, ModelAdminDataModel dm, Module module,
    AddInRoutinesSubComponent AddInRoutinesSubComponent)
  {
    super(application);
    this.dm = dm;
    this.module = module;
    this.AddInRoutinesSubComponent = AddInRoutinesSubComponent;
    this.securityUtilities = new SecurityUtilities(application);
  }

  /**
   * Disables the table when no routine is selected; the value columns then read as null, and no
   * cell is editable.
   */
  public void setAddInRoutine(AddInRoutine addInRoutine)
  {
    getBaseTable().setEnabled(addInRoutine != null);
    currentAddInRoutine = addInRoutine;
    fireTableDataChanged();
  }


  // Overidden Base Table Model Methods

  public Class getColumnClass(int col) {
    return super.getColumnClass(col);
  }


  /**
   * Provides the editor for the column.
   * Use null on a field-by-field basis to allow default editor from getColumnClass() to be used.
   */
  public TableCellEditor getColumnEditor(int col)
  {
    // Column 4 (Execute) gets the yes/no levels and column 3 gets the standard levels. Columns 0
    // to 2 return null for the default editor but are never editable.
    switch(col)
    {
      case 0: return null;
      case 1: return null;
      case 2: return null;
      case 4:
        return new DefaultCellEditor(ComponentFactory.createFixedSizeComboBox(10,10, securityUtilities.getYesNoSecurityLevels()));
      default:
        return new DefaultCellEditor(ComponentFactory.createFixedSizeComboBox(10,10, securityUtilities.getStandardSecurityLevels()));
    }
  }


  /**
   * Provides the renderer for the column.
   * Use null on a field-by-field basis to allow default renderer from getColumnClass() to be used.
   */
  public TableCellRenderer getColumnRenderer(int col) {
     return super.getColumnRenderer(col);
  }


  public int getColumnCount() { return 5; }


  /**
   * Preferred width of each column.
   */
  public int getPreferredColumnWidth(int col) {
    if (col == 0) { return 115; }   // User
    else if (col == 1) { return 50; }   // Source
    return 60;  // The rest
  }


  public String getColumnName(int columnIndex) {
    switch(columnIndex)
    {
      case 0: return getApplication().getLocalName("User");
      case 1: return getApplication().getLocalName("Source");  // User, role or default
      case 2: return getApplication().getLocalName("Create\nNew");
      case 3: return getApplication().getLocalName("Definition");
      case 4: return getApplication().getLocalName("Execute");
      default: return null;
    }
  }


  /**
   * Pads to at least ten rows. Rows beyond the user count are fillers that show nothing and cannot
   * be edited.
   */
  public int getRowCount()
  {
    if (getPopulatedRowCount() < 10) { return 10; }
    return getPopulatedRowCount();
  }


  /**
   * Implementation of base table model getPopulatedRowCount method.
   * This should return the number of items in the table, excluding any empty filler rows.
   */
  public int getPopulatedRowCount()
  {
    return dm.getAddInRoutineSet().getAllUsers().size();
  }
  

  /**
   * Resolves the user's roles against the default role security list, using a placeholder routine
   * named <Default> and the set's user-to-role mapping.
   */
  public ObjectSecurity getRoleDefaultSecurityForUser(User user)
  {
    if (user == null) { return null; }
    return securityUtilities.getRoleSecurityForUser(new AddInRoutine("<Default>"), user, dm.getAddInRoutineSet().getDefaultRoleSecurityAddInRoutines(), dm.getAddInRoutineSet().getUserRoles());
  }


  public Object getValueAt(int row, int col)
  {
    if ((row < 0) || (row >= getPopulatedRowCount())) { return null; }
    User user = dm.getAddInRoutineSet().getAllUsers().elementAt(row);
    // Source becomes User, Role, Default or None, according to the first tier that yields an
    // entry. For example, a user with no entry of their own whose role has one on this routine
    // shows Role.
    LocalString source = new LocalString(getApplication(), "None");
    ObjectSecurity sec = securityUtilities.getUserSecurity(currentAddInRoutine, user);
    // The routine's role list is passed as null when no routine is selected; in that case the
    // value columns return null anyway.
    if (sec == null) { sec = securityUtilities.getRoleSecurityForUser(currentAddInRoutine, user, (currentAddInRoutine == null)?null:currentAddInRoutine.getRoleSecurity(), dm.getAddInRoutineSet().getUserRoles());
      if (sec == null) {
        sec = getRoleDefaultSecurityForUser(user);
        if (sec != null) { source = new LocalString(getApplication(), "Default"); }
      }
      else { source = new LocalString(getApplication(), "Role"); }}
    else { source = new LocalString(getApplication(), "User"); }
    
    // Column 2 always shows N/A. Columns 3 and 4 display slots 1 and 2 of the resolved entry's
    // level array through col - 2.
    switch(col)
    {
      case 0: return user;
      case 1: if (currentAddInRoutine == null) { return null; }
        return source;
      case 2: if (currentAddInRoutine == null) { return null; }
        return new LocalString(getApplication(), "N/A");
      default:
        if (currentAddInRoutine == null) { return null; }
        // When no tier matched, Execute shows No (id 1) and Definition shows None (id 0).
        if (sec == null)
        {
          if (col == 4) { return new LocalId(getApplication(), 1, "No"); }
          return new LocalId(getApplication(), 0, "None");
        }
        else { return securityUtilities.getDescriptionForSecurityLevel(sec.getContextSecLevels()[col - 2]); }
    }
  }


  public boolean isCellEditable(int row, int col)
  {
    // Beyond the filler-row and column checks, any session user whose major role value is above 1
    // cannot edit.
    if (currentAddInRoutine == null) { return false; }
    if (!isEnabled()) { return false; }
    if ((row < 0) || (row >= getPopulatedRowCount())) { return false; }
    if ((col == 0) || (col == 1) || (col == 2)) { return false; }
    if (!AddInRoutinesSubComponent.isCurrentAddInRoutineEditable()) { return false; }
    if (getApplication().getSessionManager().getUser().getMajorRole() > 1) { return false; }
    User user = dm.getAddInRoutineSet().getAllUsers().elementAt(row);
    if (user.equals(getApplication().getSessionManager().getUser())) { return false; } // Can't update our own user
    return true;
  }

  public void setValueAt(Object value, int row, int col)
  {
    if ((row < 0) || (row >= getPopulatedRowCount())) { return; }
    if (col < 2) { return; }
    // Only LocalId values from the combo box editors are applied; any other value is ignored.
    if ((value == null) || (!(value instanceof LocalId))) { return; }
    LocalId id = (LocalId) value;
    User user = dm.getAddInRoutineSet().getAllUsers().elementAt(row);
    ObjectSecurity sec = securityUtilities.getUserSecurity(currentAddInRoutine, user);
    // A user without an explicit entry gets a new one even if the row was showing a role or
    // default entry. Its ten-slot array starts with slots 0 and 2 at 1, and only the edited slot
    // is overwritten. As a result, the other value column switches from the inherited level to the
    // new entry's starting value.
    if (sec == null) {
      int[] cs = new int[10];
      cs[0] = 1;
      cs[2] = 1;
      sec = new ObjectSecurity(user, currentAddInRoutine, cs);
      currentAddInRoutine.getUserSecurity().addElement(sec);
      sec.getContextSecLevels()[col - 2] = id.getId();
      fireTableRowsUpdated(row, row);
    }

    // Column 3 writes slot 1 and column 4 writes slot 2, then the routine is flagged as changed in
    // the routines table model.
    sec.getContextSecLevels()[col - 2] = id.getId();
    AddInRoutinesSubComponent.getAddInRoutinesTableModel().setDirty(currentAddInRoutine);
  }

  public boolean canInsertRowAbove(int row) { return false; }
  public boolean canInsertRowBelow(int row) { return false; }
  /**
   * Deletion needs the Definition column to be editable, the base model's consent, and an explicit
   * user entry to remove. Inherited role or default security cannot be deleted from here.
   */
  public boolean canDeleteRow(int row)
  {
    if (!isCellEditable(row, 3)) { return false; }
    if (!super.canDeleteRow(row)) { return false; }
    User user = dm.getAddInRoutineSet().getAllUsers().elementAt(row);
    ObjectSecurity sec = securityUtilities.getUserSecurity(currentAddInRoutine, user);
    if (sec == null) { return false; }
    return true;
  }
  public boolean shouldAppend(int row, int col) { return false; }
  public void checkRow(int row) { super.checkRow(row); }

  public void insertRowAbove(int row) { }
  public void insertRowBelow(int row) { }
  
  /**
   * Removing the user entry lets the row fall back to the role or default tier after the refresh.
   * Nothing happens if the user has no entry.
   */
  public void deleteRow(int row, boolean warningMessageFlag)
  {
    User user = dm.getAddInRoutineSet().getAllUsers().elementAt(row);
    ObjectSecurity sec = securityUtilities.getUserSecurity(currentAddInRoutine, user);
    if (sec == null) { return; }
    currentAddInRoutine.getUserSecurity().removeElement(sec);
    fireTableDataChanged();
    AddInRoutinesSubComponent.getAddInRoutinesTableModel().setDirty(currentAddInRoutine);
  }


  public void appendRow(int row) { }
  public Object getRowObject(int rowIndex) { return null; }
  public boolean isColumnSortable(int col) { return false; }
  public void sortColumn(int col) { }
}
