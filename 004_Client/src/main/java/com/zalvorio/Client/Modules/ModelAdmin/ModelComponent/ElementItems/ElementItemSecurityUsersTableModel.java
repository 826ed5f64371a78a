/*
 * Backs the user grid for element item security, with one row per user in the element set. For the
 * selected element item, each row shows which rule supplies that user's security and three
 * item-level security levels. getValueAt builds five candidates (item user, item role, element
 * user, element role and default) and takes the first one that exists. setValueAt creates or
 * updates only the item's user-level record, and deleteRow removes it so the lower candidates
 * apply again. Both mark the item dirty in the parent's items table model and flag its security as
 * changed. setElementItem selects the item, and while it is null the table is disabled and only
 * user names show.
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
import com.zalvorio.ClientServer.Data.Session.User;

import javax.swing.DefaultCellEditor;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class ElementItemSecurityUsersTableModel extends BaseTableModel
{
  /**
   * Supplies the user list that fixes row order and count, the user-role assignments, and the
   * default role security elements.
   */
  private ModelAdminDataModel dm;
  private Module module;
  /**
   * Gives the parent element whose user and role records are fallbacks, tells whether the current
   * item may be edited, and holds the items table model that is marked dirty after a change.
   */
  private ElementItemsTableModelParent elementItemsTableModelParent;
  /**
   * Item whose user security is shown and edited; it stays null until setElementItem is called
   * with an item.
   */
  private ElementItem currentElementItem;

  private SecurityUtilities securityUtilities;

  public ElementItemSecurityUsersTableModel(Application application, ModelAdminDataModel dm, Module module, ElementItemsTableModelParent elementItemsTableModelParent)
  {
    super(application);

    this.dm = dm;
    this.module = module;
    this.elementItemsTableModelParent = elementItemsTableModelParent;
    this.securityUtilities = new SecurityUtilities(application);
  }

  public void setElementItem(ElementItem elementItem)
  {
    // A null item disables the table, and isCellEditable also rejects every cell in that case.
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
        // Each of the three level columns gets a fresh combo box editor of the standard security
        // levels, and the LocalId selected there is passed to setValueAt.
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
        return getApplication().getLocalName("User");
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
    // At least ten rows are reported; with 3 users, rows 3 to 9 are blank padding that returns
    // null and cannot be edited.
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
    return dm.getElementSet().getAllUsers().size();
  }

  public ObjectSecurity getRoleDefaultSecurityForUser(User user)
  {
    if (user == null)
    {
      return null;
    }

    // Resolves default security through the roles the user holds, using the element set's
    // user-role assignments against a placeholder element named <Default>.
    return securityUtilities.getRoleSecurityForUser(new Element("<Default>"), user, dm.getElementSet().getDefaultRoleSecurityElements(), dm.getElementSet().getUserRoles());
  }

  public Object getValueAt(int row, int col)
  {
    if (row < 0 || row >= getPopulatedRowCount())
    {
      return null;
    }

    User user = dm.getElementSet().getAllUsers().elementAt(row);
    LocalString source = new LocalString(getApplication(), "None");
    // Candidates run from most to least specific, and all five are looked up on every call even
    // when an earlier one exists.
    ObjectSecurity[] sec = new ObjectSecurity[5];
    sec[0] = securityUtilities.getUserSecurity(currentElementItem, user);
    // With no item selected, no role security list is passed for the item-role candidate.
    sec[1] = securityUtilities.getRoleSecurityForUser(currentElementItem, user,
                                                      (currentElementItem == null ? null : currentElementItem.getRoleSecurity()),
                                                      dm.getElementSet().getUserRoles());
    sec[2] = securityUtilities.getUserSecurity(elementItemsTableModelParent.getElement(), user);
    sec[3] = securityUtilities.getRoleSecurityForUser(elementItemsTableModelParent.getElement(), user, elementItemsTableModelParent.getElement().getRoleSecurity(), dm.getElementSet().getUserRoles());
    sec[4] = getRoleDefaultSecurityForUser(user);

    // first non-null security in order of precedence wins
    ObjectSecurity secx = null;
    // Source is set before each test, so it names the candidate that wins; if only the
    // element-role record exists, the loop stops at i = 3 with Element-Role.
    for (int i = 0; i <= 4; i++)
    {
      switch (i)
      {
        case 0:
          source = new LocalString(getApplication(), "Item-User");
          break;
        case 1:
          source = new LocalString(getApplication(), "Item-Role");
          break;
        case 2:
          source = new LocalString(getApplication(), "Element-User");
          break;
        case 3:
          source = new LocalString(getApplication(), "Element-Role");
          break;
        case 4:
          source = new LocalString(getApplication(), "Element-Default");
          break;
      }
      if (sec[i] != null)
      {
        secx = sec[i];
        break;
      }
    }
    // If all five candidates are null, the loop would leave Element-Default behind, so source is
    // reset to None here.
    if (secx == null)
    {
      source = new LocalString(getApplication(), "None");
    }

    // Columns 2 to 4 read the winning record's context levels at index col + 1, so column 4 reads
    // index 5.
    switch (col)
    {
      case 0: // User
        return user;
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
        if (secx == null)
        {
          return (new LocalId(getApplication(), 0, "None"));
        }
        // security level columns start at context level index 3
        return securityUtilities.getDescriptionForSecurityLevel(secx.getContextSecLevels()[col - 2 + 3]);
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
      return false;
    }

    // must be able to edit the element Item
    if (!elementItemsTableModelParent.isCurrentElementItemEditable())
    {
      return false;
    }

    // A session user whose major role is above 1 can view but not edit any level.
    if (getApplication().getSessionManager().getUser().getMajorRole() > 1)
    {
      return false;
    }

    // can't change security levels for yourself
    User user = dm.getElementSet().getAllUsers().elementAt(row);
    // The match is made with User.equals against the session user, so that row stays read-only for
    // them.
    if (user.equals(getApplication().getSessionManager().getUser()))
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

    // get the user in this row
    User user = dm.getElementSet().getAllUsers().elementAt(row);
    ObjectSecurity sec = securityUtilities.getUserSecurity(currentElementItem, user);

    // A new item-level record for the user starts with ten levels, indices 0 and 2 set to 1 and
    // the rest 0. Once it takes precedence over the inherited security, any level column not yet
    // edited reads 0.
    if (sec == null)
    {
      int[] levels = new int[10];
      levels[0] = 1;
      levels[2] = 1;
      sec = new ObjectSecurity(user, currentElementItem, levels);
      currentElementItem.getUserSecurity().addElement(sec);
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
   * Rows mirror the element set's user list, so no rows are inserted, appended or sorted here.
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
    // Deletion uses the editing checks for the first level column, which also keeps users from
    // deleting their own row. It only applies where the item has its own user record.
    if (!isCellEditable(row, 2))
    {
      return false;
    }

    if (!super.canDeleteRow(row))
    {
      return false;
    }

    // get the user in this row
    User user = dm.getElementSet().getAllUsers().elementAt(row);

    ObjectSecurity sec = securityUtilities.getUserSecurity(currentElementItem, user);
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
    // get the user in this row
    User user = dm.getElementSet().getAllUsers().elementAt(row);

    // get the corresponding row object
    ObjectSecurity sec = securityUtilities.getUserSecurity(currentElementItem, user);
    if (sec == null)
    {
      return;
    }

    // delete it
    currentElementItem.getUserSecurity().removeElement(sec);
    // After removal, the row's value comes from the next candidate, such as the item role or
    // element user, so the whole table is refreshed.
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
