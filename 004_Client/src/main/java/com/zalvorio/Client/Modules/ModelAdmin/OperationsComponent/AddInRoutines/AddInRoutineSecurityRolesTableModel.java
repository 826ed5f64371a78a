/*
 * Backs a five-column Swing table that shows, for each role in the add-in routine set, the
 * security that applies to the selected add-in routine, and lets permitted users edit it.
 * setAddInRoutine switches the routine and refreshes the table. getValueAt resolves each row from
 * the routine's explicit role entry or, failing that, from the default role security. setValueAt
 * and deleteRow add, change or remove entries in the routine's role security list, and each change
 * marks the routine dirty in the sub-component's routines table model.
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
import com.zalvorio.ClientServer.Data.SecurityAdmin.Role;

import javax.swing.DefaultCellEditor;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class AddInRoutineSecurityRolesTableModel extends BaseTableModel
{
  private ModelAdminDataModel dm;
  private Module module;
  private AddInRoutinesSubComponent addInRoutinesSubComponent;
  private AddInRoutine currentAddInRoutine;
  private SecurityUtilities securityUtilities;
  
  public AddInRoutineSecurityRolesTableModel(Application application, ModelAdminDataModel dm, Module module,
    AddInRoutinesSubComponent addInRoutinesSubComponent)
  {
    super(application);
    this.dm = dm;
    this.module = module;
    this.addInRoutinesSubComponent = addInRoutinesSubComponent;
    this.securityUtilities = new SecurityUtilities(application);
  }

  /**
   * Disables the whole table when no routine is selected; every column but the role then reads as
   * null, and no cell is editable.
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
    // to 2 return null so the default editor is used, although isCellEditable never allows editing
    // them.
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
    if (col == 0) { return 115; }   // Role
    else if (col == 1) { return 60; }   // Source
    return 60;  // The rest
  }


  public String getColumnName(int columnIndex) {
    switch(columnIndex)
    {
      case 0: return getApplication().getLocalName("Role");
      case 1: return getApplication().getLocalName("Source");
      case 2: return getApplication().getLocalName("Create\nNew");
      case 3: return getApplication().getLocalName("Definition");
      case 4: return getApplication().getLocalName("Execute");
      default: return null;
    }
  }


  /**
   * Pads the table to at least ten rows. With three roles the table shows ten rows, and rows 3 to
   * 9 are fillers for which getValueAt returns null and nothing is editable.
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
  public int getPopulatedRowCount() {
    return dm.getAddInRoutineSet().getAllRoles().size();
  }


  /**
   * Looks up the role in the default role security list, passing a placeholder routine named
   * <Default>. This gives the fallback used when the current routine has no entry for the role.
   */
  public ObjectSecurity getRoleDefaultSecurity(Role role)
  {
    if (role == null) { return null; }
    return securityUtilities.getRoleSecurity(new AddInRoutine("<Default>"), role, dm.getAddInRoutineSet().getDefaultRoleSecurityAddInRoutines());
  }
  

  public Object getValueAt(int row, int col)
  {
    if ((row < 0) || (row >= getPopulatedRowCount())) { return null; }
    // Rows map by index onto getAllRoles, so row order follows that collection and is never
    // re-sorted here.
    Role role = dm.getAddInRoutineSet().getAllRoles().elementAt(row);
    // Source ends up as Role for an explicit entry on this routine, Default when only the default
    // list has one, and None when neither does.
    LocalString source = new LocalString(getApplication(), "None");
    ObjectSecurity sec = securityUtilities.getRoleSecurity(currentAddInRoutine, role);
    if (sec == null) { sec = getRoleDefaultSecurity(role);
      if (sec != null) { source = new LocalString(getApplication(), "Default"); }}
    else { source = new LocalString(getApplication(), "Role"); }
    
    // Column 2 always shows N/A, so slot 0 of the level array is never displayed. Columns 3 and 4
    // show slots 1 and 2 through col - 2.
    switch(col)
    {
      case 0: return role;
      case 1: if (currentAddInRoutine == null) { return null; }
        return source;
      case 2: if (currentAddInRoutine == null) { return null; }
        return new LocalString(getApplication(), "N/A");
      default:
        if (currentAddInRoutine == null) { return null; }
        // With no entry anywhere, Execute shows No (id 1) and Definition shows None (id 0).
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
    // A row index past the populated rows covers the filler rows. Any session user whose major
    // role value is above 1 cannot edit.
    if (currentAddInRoutine == null) { return false; }
    if (!isEnabled()) { return false; }
    if ((row < 0) || (row >= getPopulatedRowCount())) { return false; }
    if ((col == 0) || (col == 1) || (col == 2)) { return false; }
    if (!addInRoutinesSubComponent.isCurrentAddInRoutineEditable()) { return false; }
    if (getApplication().getSessionManager().getUser().getMajorRole() > 1) { return false; }

    return true;
  }

  public void setValueAt(Object value, int row, int col)
  {
    if ((row < 0) || (row >= getPopulatedRowCount())) { return; }
    if (col < 2) { return; }
    // Only LocalId values, as produced by the combo box editors, are accepted; anything else is
    // ignored without error.
    if ((value == null) || (!(value instanceof LocalId))) { return; }
    LocalId id = (LocalId) value;
    Role role = dm.getAddInRoutineSet().getAllRoles().elementAt(row);
    ObjectSecurity sec = securityUtilities.getRoleSecurity(currentAddInRoutine, role);
    // When the role has no explicit entry, a new one is built and appended to the routine's role
    // list, which turns the row's source into Role. Its ten-slot level array starts with slots 0
    // and 2 at 1; only the edited slot is overwritten.
    if (sec == null)
    {
      int[] cs = new int[10];
      cs[0] = 1;
      cs[2] = 1;
      sec = new ObjectSecurity(role, currentAddInRoutine, cs);
      currentAddInRoutine.getRoleSecurity().addElement(sec);
      sec.getContextSecLevels()[col - 2] = id.getId();
      fireTableRowsUpdated(row, row);
    }

    // Column 3 writes slot 1 and column 4 writes slot 2. The routine is then flagged as changed in
    // the routines table model.
    sec.getContextSecLevels()[col - 2] = id.getId();
    addInRoutinesSubComponent.getAddInRoutinesTableModel().setDirty(currentAddInRoutine);
  }

  public boolean canInsertRowAbove(int row) { return false; }
  public boolean canInsertRowBelow(int row) { return false; }
  /**
   * Deletion is allowed only where the Definition column is editable, the base model agrees, and
   * the role has an explicit entry to remove.
   */
  public boolean canDeleteRow(int row)
  {
    if (!isCellEditable(row, 3)) { return false; }
    if (!super.canDeleteRow(row)) { return false; }
    Role role = dm.getAddInRoutineSet().getAllRoles().elementAt(row);
    ObjectSecurity sec = securityUtilities.getRoleSecurity(currentAddInRoutine, role);
    if (sec == null) { return false; }
    return true;
  }
  public boolean shouldAppend(int row, int col) { return false; }
  public void checkRow(int row) { super.checkRow(row); }

  public void insertRowAbove(int row) { }
  public void insertRowBelow(int row) { }
  
  /**
   * Removing the explicit entry makes the row fall back to the default role security, or to None,
   * after the refresh. Nothing happens if the role has no entry.
   */
  public void deleteRow(int row, boolean warningMessageFlag)
  {
    Role role = dm.getAddInRoutineSet().getAllRoles().elementAt(row);
    ObjectSecurity sec = securityUtilities.getRoleSecurity(currentAddInRoutine, role);
    if (sec == null) { return; }
    currentAddInRoutine.getRoleSecurity().removeElement(sec);
    fireTableDataChanged();
    addInRoutinesSubComponent.getAddInRoutinesTableModel().setDirty(currentAddInRoutine);
  }


  public void appendRow(int row) { }
  public Object getRowObject(int rowIndex) { return null; }
  public boolean isColumnSortable(int col) { return false; }
  public void sortColumn(int col) { }
}
