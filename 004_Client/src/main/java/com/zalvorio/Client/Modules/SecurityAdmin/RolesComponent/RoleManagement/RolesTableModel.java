/*
 * Presents the security admin data model's roles as a three-column table showing role ID, who last
 * updated it and when. Each row maps directly onto an element of the data model's role vector, so
 * insert, append, delete and sort all change that vector in place and then fire a full table
 * refresh. Only the role ID column can be edited. Edits, inserts and confirmed deletes mark the
 * owning component dirty, and deletes that carry a warning are queued in the data model's delete
 * list. Inserting, deleting and appending rows are allowed only while the table is locked for
 * update.
 */
package com.zalvorio.Client.Modules.SecurityAdmin.RolesComponent.RoleManagement;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.ComponentState;
import com.zalvorio.Client.Modules.SecurityAdmin.SecurityAdminDataModel;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.Client.UIComponents.Table.Editors.BaseTableTextField;
import com.zalvorio.Client.UIComponents.Table.Editors.BaseTextFieldCellEditor;
import com.zalvorio.Client.UIComponents.Text.LimitedTextField;
import com.zalvorio.ClientServer.Data.SecurityAdmin.Role;

import java.text.DateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import javax.swing.JOptionPane;
import javax.swing.table.TableCellEditor;

/*
 * Table model for Roles stored in the data model
 */
public class RolesTableModel extends BaseTableModel
{
  /**
   * Source of every row; its role vector is read and changed in place by the row operations below.
   */
  private SecurityAdminDataModel dm;
  /**
   * Receives the dirty flag and the role that was just edited or selected.
   */
  private ComponentState rolesComponent;

  public RolesTableModel(Application application, SecurityAdminDataModel dm, ComponentState rolesComponent)
  {
    super(application);
    this.dm = dm;
    this.rolesComponent = rolesComponent;
  }

  /**
   * Only column 0 gets an editor, a text field built on LimitedTextField(40); every other column
   * returns null.
   */
  public TableCellEditor getColumnEditor(int col)
  {
    switch(col)
    {
      case 0:

	LimitedTextField ltf = new LimitedTextField(40);
	BaseTableTextField bttf = new BaseTableTextField(getApplication(), getBaseTable(), ltf);
	return new BaseTextFieldCellEditor(getApplication(), getBaseTable(), bttf);
    }

    return null;
  }

  public boolean isCellEditable(int rowIndex, int colIndex)
  {
    // The updater and timestamp columns are always read-only; column 0 is editable only if the
    // base class also allows it.
    if (colIndex > 0) return false;

    return super.isCellEditable(rowIndex, colIndex);
  }

  public int getColumnCount()
  {
    return 3;
  }

  /**
   * Any column index outside 0 to 2 gets -1.
   */
  public int getPreferredColumnWidth(int columnIndex)
  {
    switch (columnIndex)
    {
      case 0:
        return 130;
      case 1:
        return 130;
      case 2:
        return 125;
    }
    return -1;
  }

  public String getColumnName(int columnIndex)
  {
    switch (columnIndex)
    {
      case 0:
        return getApplication().getLocalName("Role ID");
      case 1:
        return getApplication().getLocalName("Who Last\nUpdated");
      case 2:
        return getApplication().getLocalName("When Last\nUpdated");
    }

    return null;
  }

  public int getPopulatedRowCount()
  {
    return dm.getRoles().size();
  }

  public Object getValueAt(int rowIndex, int columnIndex)
  {
    // getRowObject returns null for indexes outside the role vector, so those rows show empty
    // cells.
    Role role = (Role) getRowObject(rowIndex);

    Locale locale = getApplication().getLocaleManager().getLocale();

    if (role == null) return null;

    switch (columnIndex)
    {
      case 0:
        return role.getRoleId();
      case 1:
        return role.getWhoLastUpdated();
      case 2:

        // A role with no timestamp shows a blank cell; otherwise the value is formatted as short
        // date and short time in the application's current locale.
        if (role.getWhenLastUpdated() != null)
          return DateFormat.getDateTimeInstance(
            DateFormat.SHORT, DateFormat.SHORT, locale).format(
            role.getWhenLastUpdated());

        break;
    }

    return null;
  }

  public void setValueAt(Object aValue, int rowIndex, int columnIndex)
  {
    Role role = (Role) getRowObject(rowIndex);

    if (role == null) return;

    switch (columnIndex)
    {
      case 0:
      {
        // The new ID is trimmed, so " admin " is stored as "admin". The role is then flagged
        // changed, the component is marked dirty, and the role is passed on as the current row
        // object.
        role.setRoleId(aValue.toString().trim());
        role.setChanged(true);

        rolesComponent.setDirty(true);
        rolesComponent.rowObjectChanged(role);

        break;
      }
    }
  }

  public boolean canInsertRowAbove(int row)
  {
    // Rows can be inserted only while the table is locked; after that the base class rules apply.
    if (!isLockedForUpdate())
      return false;

    return super.canInsertRowAbove(row);
  }

  public boolean canInsertRowBelow(int row)
  {
    if (!isLockedForUpdate())
      return false;

    return super.canInsertRowBelow(row);
  }

  /**
   * Deletion needs base-class permission, the update lock, and a real role at that index; a row
   * past the end of the vector returns false.
   */
  public boolean canDeleteRow(int row)
  {
    if (!super.canDeleteRow(row))
      return false;

    if (!isLockedForUpdate())
      return false;

    Role role = (Role) getRowObject(row);

    if (role == null)
      return false;

    return true;
  }

  public boolean shouldAppend(int row, int col)
  {
    if (!isLockedForUpdate())
      return false;

    return super.shouldAppend(row, col);
  }

  /**
   * A new role starts with an empty ID, the current session user as last updater, and its changed
   * flag set.
   */
  private Role createRole()
  {
    Role role = new Role("");
    role.setWhoLastUpdated(getApplication().getSessionManager().getSession().getUser());
    role.setChanged(true);

    return role;
  }

  public void insertRowAbove(int row)
  {
    // insertElementAt shifts later rows down. For example, inserting at row 2 puts the new role at
    // index 2 and moves the old index-2 role to 3.
    dm.getRoles().insertElementAt(createRole(), row);
    rolesComponent.setDirty(true);
    fireTableDataChanged();
  }

  public void insertRowBelow(int row)
  {
    // Inserting below row r is the same as inserting above r+1. For the last row, r+1 equals the
    // vector size, so the new role lands at the end.
    insertRowAbove(row + 1);
  }

  public void deleteRow(int row, boolean warning)
  {
    Role role = (Role) getRowObject(row);

    if (role == null)
      return;

    // The confirmation prompt appears only for roles whose ID is not blank, so a blank row that
    // was just added disappears without a prompt.
    if (role.getRoleId().trim().length() > 0)
    {
      if (warning)
      {
        int ret = JOptionPane.showConfirmDialog(getApplication().getFrame(),
          getApplication().getLocalName("Are you sure you want to delete") + "\n" +
          role.getRoleId() + getApplication().getLocalName("?"),
          getApplication().getLocalName("Warning"),
          JOptionPane.YES_NO_OPTION);

        if (ret != JOptionPane.YES_OPTION)
          return;
      }
    }

    // The role is removed from the vector only after the user confirms.
    dm.getRoles().removeElementAt(row);

    // The warning flag also decides bookkeeping. With false, the row leaves the vector but is
    // neither queued for deletion nor marks the component dirty.
    if (warning)
    {
      dm.getRoleDeletes().add(role);
      rolesComponent.setDirty(true);
    }

    fireTableDataChanged();
  }

  /**
   * The row argument is ignored; the new role always goes at the end of the vector.
   */
  public void appendRow(int row)
  {
    dm.getRoles().add(createRole());
    rolesComponent.setDirty(true);
    fireTableDataChanged();
  }

  public Object getRowObject(int rowIndex)
  {
    if (rowIndex >= 0 && rowIndex < dm.getRoles().size())
      return dm.getRoles().get(rowIndex);
    else
      return null;
  }

  public void rowSelectionChanged(Object ro, int row)
  {
    // Anything that is not a Role, including null, clears the component's current role.
    if (ro != null && ro instanceof Role)
      rolesComponent.rowObjectChanged(ro);
    else
      rolesComponent.rowObjectChanged(null);

    super.rowSelectionChanged(ro, row);
  }

  public boolean isColumnSortable(int col)
  {
    return true;
  }

  /**
   * The data model's vector itself is reordered, so row indexes refer to the new order once the
   * refresh fires.
   */
  public void sortColumn(int col)
  {
    super.sortColumn(col);

    if (!isColumnSortable(col))
      return;

    Collections.sort(dm.getRoles(), new SortRoles(col, isColumnSorted(col)));

    fireTableDataChanged();
  }

  private class SortRoles implements Comparator
  {
    private int col;
    private int order;

    public SortRoles(int col, int order)
    {
      this.col = col;
      this.order = order;
    }

    /**
     * Order 0 makes every pair equal, and because Collections.sort is stable the current order
     * stays as it is. Order 1 swaps the operands to sort in reverse, and any other order sorts
     * ascending. Column 1 compares the string forms of the updaters, and column 2 compares the
     * timestamps.
     */
    public int compare(Object o1, Object o2)
    {
      if (!(o1 instanceof Role && o1 instanceof Role)) return 0;

      // 0 = unsorted, 1 = descending
      if (order == 0) return 0;

      Role s1 = (Role) o1;
      Role s2 = (Role) o2;

      if (order == 1)
      {
        s1 = (Role) o2;
        s2 = (Role) o1;
      }

      if (col == 0)
      {
        return s1.getRoleId().compareTo(s2.getRoleId());
      }
      else if (col == 1)
      {
        return s1.getWhoLastUpdated().toString().compareTo(s2.getWhoLastUpdated().toString());
      }
      else if (col == 2)
      {
        return s1.getWhenLastUpdated().compareTo(s2.getWhenLastUpdated());
      }

      return 0;
    }
  }
}
