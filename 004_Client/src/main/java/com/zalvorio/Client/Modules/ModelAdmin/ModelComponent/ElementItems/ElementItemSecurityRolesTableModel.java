/*
 * Backs the role grid for element item security, with one row per role in the element set. For the
 * selected element item, each row shows where that role's security comes from and three item-level
 * security levels. getValueAt looks first at the item's own record for the role, then at the
 * parent element's record, then at the default role security elements. setValueAt creates or
 * updates the item's own record for the role, and deleteRow removes it so the row falls back
 * again; both mark the item dirty in the parent's items table model and flag its security as
 * changed. setElementItem picks the item, and while the item is null the table is disabled and
 * only role names show.
 */
package com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.ElementItems;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.Modules.SecurityAdmin.SecurityUtilities;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Misc.LocalId;
import com.zalvorio.Client.UIComponents.Misc.LocalString;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.SecurityAdmin.Role;

import javax.swing.DefaultCellEditor;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class ElementItemSecurityRolesTableModel extends BaseTableModel
{
  /**
   * Supplies the role list, which fixes the row order and row count, and the default role security
   * elements used as the last fallback.
   */
  private ModelAdminDataModel dm;
  private Module module;
  /**
   * Gives the parent element for fallback lookups, tells whether the current item may be edited,
   * and holds the items table model that is marked dirty after a change.
   */
  private ElementItemsTableModelParent elementItemsTableModelParent;
  /**
   * Item whose role security is shown and edited; it stays null until setElementItem is called
   * with an item.
   */
  private ElementItem currentElementItem;

  private SecurityUtilities securityUtilities;

  public ElementItemSecurityRolesTableModel(Application application, ModelAdminDataModel dm, Module module, ElementItemsTableModelParent elementItemsTableModelParent)
  {
    super(application);

    this.dm = dm;
    this.module = module;
    this.elementItemsTableModelParent = elementItemsTableModelParent;
    this.securityUtilities = new SecurityUtilities(application);
  }

  public void setElementItem(ElementItem elementItem)
  {
    // A null item disables the whole table, and isCellEditable also rejects every cell in that
    // case.
    getBaseTable().setEnabled(elementItem != null);
    this.currentElementItem = elementItem;
    fireTableDataChanged();
  }

  public Class getColumnClass(int col)
  {
    return super.getColumnClass(col);
  }

  public TableCellEditor getColumnEditor(int col)
  {
    switch (col)
    {
      case 0:
        return null;
      case 1:
        return null;
      default:
        // Each of the three level columns gets a fresh combo box editor listing the standard
        // security levels, and the LocalId chosen there is what setValueAt receives.
        return (new DefaultCellEditor(ComponentFactory.createFixedSizeComboBox(10, 10, securityUtilities.getStandardSecurityLevels())));
    }

  }

  public TableCellRenderer getColumnRenderer(int col)
  {
    return super.getColumnRenderer(col);
  }

  public int getColumnCount()
  {
    return 5;
  }

  public int getPreferredColumnWidth(int col)
  {
    if (col == 0)
    {
      return 120;
    }
    else if (col == 1)
    {
      return 85;
    }
    else
    {
      return 75;
    }
  }

  public String getColumnName(int columnIndex)
  {
    switch (columnIndex)
    {
      case 0:
        return getApplication().getLocalName("Role");
      case 1:
        return getApplication().getLocalName("Source");
      case 2:
        return getApplication().getLocalName("Items\nDefinitions");
      case 3:
        return getApplication().getLocalName("Items\nData");
      case 4:
        return getApplication().getLocalName("Items\nNotes");
      default:
        return null;
    }
  }

  public int getRowCount()
  {
    // At least ten rows are always reported so the grid is filled; with 4 roles, rows 4 to 9 are
    // blank because getValueAt returns null and isCellEditable returns false for them.
    if (getPopulatedRowCount() < 10)
    {
      return 10;
    }
    else
    {
      return getPopulatedRowCount();
    }
  }

  public int getPopulatedRowCount()
  {
    return dm.getElementSet().getAllRoles().size();
  }

  public ObjectSecurity getRoleDefaultSecurity(Role role)
  {
    if (role == null)
    {
      return null;
    }

    // Looks the role up against a placeholder element named <Default> within the element set's
    // default role security elements.
    return securityUtilities.getRoleSecurity(new Element("<Default>"), role, dm.getElementSet().getDefaultRoleSecurityElements());
  }

  public Object getValueAt(int row, int col)
  {
    if (row < 0 || row >= getPopulatedRowCount())
    {
      return null;
    }

    // get the role in this row
    Role role = dm.getElementSet().getAllRoles().elementAt(row);
    LocalString source = new LocalString(getApplication(), "None");
    // Order of lookup: the item's own record for the role, then the parent element's record, then
    // the defaults; source stays None when none of them exists.
    ObjectSecurity sec = securityUtilities.getRoleSecurity(currentElementItem, role);

    if (sec == null)
    {
      sec = securityUtilities.getRoleSecurity(elementItemsTableModelParent.getElement(), role);
      if (sec == null)
      {
        sec = getRoleDefaultSecurity(role);
        if (sec != null)
        {
          source = new LocalString(getApplication(), "Default");
        }
      }
      else
      {
        source = new LocalString(getApplication(), "Role-Element");
      }
    }
    else
    {
      source = new LocalString(getApplication(), "Role-Item");
    }


    // Columns 2 to 4 read context levels at index col + 1, so column 3 shows index 4; with no item
    // selected, every column but the role is blank.
    switch (col)
    {
      case 0: // Role
        return role;
      case 1: // Source
        if (currentElementItem == null)
        {
          return null;
        }
        else
        {
          return source;
        }
      default: // Sec Levels
        if (currentElementItem == null)
        {
          return null;
        }
        else if (sec == null)
        {
          return (new LocalId(getApplication(), 0, "None"));
        }
        else
        {
          // security level columns start at context level index 3
          return securityUtilities.getDescriptionForSecurityLevel(sec.getContextSecLevels()[col + 3 - 2]);
        }
    }

  }

  public boolean isCellEditable(int row, int col)
  {
    if (currentElementItem == null)
    {
      return false;
    }

    if (!isEnabled())
    {
      return false;
    }

    if (row < 0 || row >= getPopulatedRowCount())
    {
      return false;
    }

    if (col == 0 || col == 1)
    {
      return false;  // Role or Source columns aren't editable
    }

    // must be able to edit the element Item
    if (!elementItemsTableModelParent.isCurrentElementItemEditable())
    {
      return false;
    }

    // A session user whose major role is above 1 can view the levels but cannot edit them.
    if (getApplication().getSessionManager().getUser().getMajorRole() > 1)
    {
      return false;
    }

    return true;
  }

  public void setValueAt(Object value, int row, int col)
  {
    if (row < 0 || row >= getPopulatedRowCount())
    {
      return;
    }

    if (col < 1)
    {
      return;
    }

    if (value == null)
    {
      return;
    }

    if (!(value instanceof LocalId))
    {
      return;
    }

    LocalId id = (LocalId)value;

    // get the role in this row
    Role role = dm.getElementSet().getAllRoles().elementAt(row);
    ObjectSecurity sec = securityUtilities.getRoleSecurity(currentElementItem, role);

    // With no item-level record yet, a new one is made with ten levels, indices 0 and 2 set to 1
    // and the rest 0, and added to the item's role security. The other two level columns therefore
    // start at 0 rather than at the inherited values.
    if (sec == null)
    {
      int[] levels = new int[10];
      levels[0] = 1;
      levels[2] = 1;
      sec = new ObjectSecurity(role, currentElementItem, levels);
      currentElementItem.getRoleSecurity().addElement(sec);
      sec.getContextSecLevels()[col - 2 + 3] = id.getId();
      fireTableRowsUpdated(row, row);
    }
    // set new security level
    sec.getContextSecLevels()[col - 2 + 3] = id.getId();
    // The parent's items table model and the item record are both told about the change, so the
    // edit is tracked beyond this grid.
    elementItemsTableModelParent.getElementItemsTableModel().setDirty(currentElementItem);
    currentElementItem.setSecurityChanged(true);
  }

  /**
   * Rows mirror the element set's role list, so this model never inserts, appends or sorts rows.
   */
  public boolean canInsertRowAbove(int row)
  {
    return false;
  }

  public boolean canInsertRowBelow(int row)
  {
    return false;
  }

  public boolean canDeleteRow(int row)
  {
    // Deletion uses the same permission checks as editing the first level column. It is only
    // allowed where the item has its own record for the role, since inherited rows have nothing to
    // remove.
    if (!isCellEditable(row, 2))
    {
      return false;
    }

    if (!super.canDeleteRow(row))
    {
      return false;
    }

    // get the role in this row
    Role role = dm.getElementSet().getAllRoles().elementAt(row);

    ObjectSecurity sec = securityUtilities.getRoleSecurity(currentElementItem, role);
    if (sec == null)
    {
      return false;
    }

    return true;
  }

  public boolean shouldAppend(int row, int col)
  {
    return false;
  }

  public void checkRow(int row)
  {
    super.checkRow(row);
  }

  public void insertRowAbove(int row)
  {
  }

  public void insertRowBelow(int row)
  {
  }

  public void deleteRow(int row, boolean warning)
  {
    // get the role in this row
    Role role = dm.getElementSet().getAllRoles().elementAt(row);

    // get the corresponding row object
    ObjectSecurity sec = securityUtilities.getRoleSecurity(currentElementItem, role);
    if (sec == null)
    {
      return;
    }

    // delete it
    currentElementItem.getRoleSecurity().removeElement(sec);
    // Once the record is removed, the row falls back to the parent element's security or the
    // defaults, so the whole table is refreshed.
    fireTableDataChanged();
    elementItemsTableModelParent.getElementItemsTableModel().setDirty(currentElementItem);
    currentElementItem.setSecurityChanged(true);
  }

  public void appendRow(int row)
  {
  }

  public Object getRowObject(int rowIndex)
  {
    return null;
  }

  public boolean isColumnSortable(int col)
  {
    return false;
  }

  public void sortColumn(int col)
  {
  }
}
