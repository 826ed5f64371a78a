/*
 * Table model for the role-by-context security grid of one element item. Each row is a role from
 * the data model's role/element-item set; column 0 shows the role, column 1 where its levels come
 * from, and each further column one security context. Levels come from a role record on the item,
 * else one on the item's element, else the role's defaults for the object type, else generated
 * defaults. Edits write into an item-level record, creating it from the inherited levels if
 * needed, while deletes drop item-level records into the set's delete list; both mark the owning
 * component dirty.
 */
package com.zalvorio.Client.Modules.SecurityAdmin.ElementItemsComponent.ElementItemsRoleSecurity;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.ComponentState;
import com.zalvorio.Client.Modules.SecurityAdmin.SecurityAdminDataModel;
import com.zalvorio.Client.Modules.SecurityAdmin.SecurityTableModel;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Misc.LocalId;
import com.zalvorio.Client.UIComponents.Misc.LocalString;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.SecurityAdmin.Role;

import java.util.Collections;
import java.util.Comparator;

import javax.swing.DefaultCellEditor;
import javax.swing.table.TableCellEditor;

public class ElementItemRolesTableModel extends SecurityTableModel
{
  /**
   * Element and item are set by the owning sub-component; until both are set, getValueAt returns
   * null and no cell is editable.
   */
  private Element element;
  private ElementItem elementItem;

  public ElementItemRolesTableModel(Application application, SecurityAdminDataModel dm, ComponentState component)
  {
    super(application, dm, component);
  }

  public void setElement(Element element)
  {
    this.element = element;
  }

  public void setElementItem(ElementItem elementItem)
  {
    this.elementItem = elementItem;
  }

  // context columns start after the two fixed columns and skip the first three contexts
  public TableCellEditor getColumnEditor(int col)
  {
    switch (col)
      {
        case 0:
          return null;

        case 1:
          return null;

        default:
          // Editors are cached by context index: table column 2 maps to context 3 (2 - 2 + 3),
          // column 3 to context 4, and so on.
          if (columnEditors.get(col - 2 + 3) != null)
            return (TableCellEditor)columnEditors.get(col - 2 + 3);
          else
            {
              // The combo box offers only the levels defined for this object type and context.
              DefaultCellEditor cellEditor = new DefaultCellEditor(ComponentFactory.createFixedSizeComboBox(10, 10, securityUtilities.getSecurityLevelsForObjectTypeContext(objectType, col - 2 + 3)));
              // Editing starts on a double click when multi-cell selection is enabled and on a
              // single click otherwise.
              cellEditor.setClickCountToStart(multiCellSelectionEnabled ? 2 : 1);
              columnEditors.put(col - 2 + 3, cellEditor);
              return cellEditor;
            }
      }
  }

  public int getColumnCount()
  {
    // Two fixed columns plus every context except the first three: with 8 contexts this gives 8 +
    // 2 - 3 = 7 columns, the five context columns covering contexts 3 to 7.
    return contexts.size() + 2 - 3;
  }

  public String getColumnName(int columnIndex)
  {
    switch (columnIndex)
      {
        case 0:
          return getApplication().getLocalName("Role");

        case 1:
          return getApplication().getLocalName("Source");

        default:
          String columnName = contexts.get(columnIndex - 2 + 3).getStandardString();
          // A context name containing a space is split into two header lines at its first space
          // before localization; a name whose first space is at position 0 is left as is.
          int index = columnName.indexOf(" ");
          if (index > 0)
            columnName = columnName.replaceFirst(" ", "\n");
          return getApplication().getLocalName(columnName);
      }
  }

  public int getPreferredColumnWidth(int col)
  {
    if (col == 0)
      return 150;
    if (col == 1)
      return 90;
    return 70;
  }

  public int getPopulatedRowCount()
  {
    // Rows come from the role list of the data model's role/element-item set, which sortColumn
    // reorders in place.
    return dm.getRoleElementItemSet().getRoles().size();
  }

  public Object getValueAt(int row, int col)
  {
    if ((row < 0) || (row >= getPopulatedRowCount()))
      return null;

    if ((element == null) || (elementItem == null) || (objectType == null))
      return null;


    // determine the source of security (role-element item, role-element, default)
    ObjectSecurity sec;
    LocalString source;
    int[] sl;
    Role currentRole = dm.getRoleElementItemSet().getRoles().get(row);

    // The first match wins, so an item-level record hides the element-level one and both hide the
    // role defaults; the None case generates default levels for the object type.
    if ((sec = securityUtilities.getRoleSecurity(elementItem, currentRole)) != null)
      {
        source = new LocalString(getApplication(), "Role-Item");
        sl = sec.getContextSecLevels();
      }
    else
    if ((sec = securityUtilities.getRoleSecurity(elementItem.getElement(), currentRole)) != null)
      {
        source = new LocalString(getApplication(), "Role-Element");
        sl = sec.getContextSecLevels();
      }
    else
    if ((sec = currentRole.getDefaultsForObjectType(objectType)) != null)
      {
        source = new LocalString(getApplication(), "Default");
        sl = sec.getContextSecLevels();
      }
    else
      {
        source = new LocalString(getApplication(), "None");
        sl = securityUtilities.createDefaultContextSecLevels(objectType);
      }

    switch (col)
      {
        case 0:
          return dm.getRoleElementItemSet().getRoles().get(row);

        case 1:
          return source;

        default:
          // Context index col + 1 picks the level, which is shown as its description rather than
          // as the raw number.
          return securityUtilities.getDescriptionForSecurityLevel(sl[col - 2 + 3]);
      }
  }

  public boolean isCellEditable(int row, int col)
  {
    if ((element == null) || (elementItem == null) || (objectType == null))
      return false;

    if (!isEnabled())
      return false;

    if ((row < 0) || (row >= getPopulatedRowCount()))
      return false;

    if (col < 2)
      return false;

    // if user has role level >1 then return false
    if (getApplication().getSessionManager().getUser().getMajorRole() > 1)
      return false;

    return true;
  }

  public void setValueAt(Object value, int row, int col)
  {
    if ((row < 0) || (row >= getPopulatedRowCount()))
      return;
    if (col < 2)
      return;

    // Only a LocalId carries the chosen level; anything else, including null, leaves the model
    // untouched.
    if ((value == null) || !(value instanceof LocalId))
      return;

    // check if no change
    if (getValueAt(row, col).equals(value))
      return;

    LocalId id = (LocalId)value;
    Role role = dm.getRoleElementItemSet().getRoles().get(row);

    // get element item role security object
    ObjectSecurity sec = securityUtilities.getRoleSecurity(elementItem, role);
    if (sec == null)     // create new security record
      {
        // The new record starts from what the row currently inherits, the element-level levels or
        // else the role defaults, so only the edited context differs from what was shown; with
        // neither, it keeps the generated defaults.
        int[] sl = securityUtilities.createDefaultContextSecLevels(objectType);

        // get default values
        ObjectSecurity defaultSec;
        if ((defaultSec = securityUtilities.getRoleSecurity(elementItem.getElement(), role)) != null)
          System.arraycopy(defaultSec.getContextSecLevels(), 0, sl, 0, sl.length);
        else
        if ((defaultSec = role.getDefaultsForObjectType(objectType)) != null)
          System.arraycopy(defaultSec.getContextSecLevels(), 0, sl, 0, sl.length);

        sec = new ObjectSecurity(role, elementItem, sl);
        elementItem.getRoleSecurity().addElement(sec);
        // Repainting the row updates the Source column, which now reads Role-Item.
        fireTableRowsUpdated(row, row);
      }

    // The record's level array is written in place, at the same col + 1 context index used for
    // display.
    sec.getContextSecLevels()[col - 2 + 3] = id.getId();

    // The sub-component's setDirty also raises the data model's role/element-item updated flag.
    sec.setChanged(true);
    component.setDirty(true);
  }

  public boolean canDeleteRow(int row)
  {
    if (!super.canDeleteRow(row))
      return false;

    // check to see if anything selected that is deletable
    int rowMax = getBaseTable().getSelectionModel().getMaxSelectionIndex();
    for (int rowIndex = row; rowIndex <= rowMax; rowIndex++)
      {
        ObjectSecurity sec = securityUtilities.getRoleSecurity(elementItem, dm.getRoleElementItemSet().getRoles().get(rowIndex));
        if (sec == null)
          return false;
      }

    return true;
  }

  public void deleteRow(int row, boolean warning)
  {
    int rowMax = getBaseTable().getSelectionModel().getMaxSelectionIndex();
    boolean deleted = false;

    // Rows without an item-level record are skipped; each removed record goes into the set's
    // delete list, which the sub-component's exit clears.
    for (int rowIndex = row; rowIndex <= rowMax; rowIndex++)
      {
        Role role = dm.getRoleElementItemSet().getRoles().get(rowIndex);
        ObjectSecurity sec = securityUtilities.getRoleSecurity(elementItem, role);
        if (sec != null)
          {
            elementItem.getRoleSecurity().removeElement(sec);
            dm.getRoleElementItemSet().getRoleElementItemDeletes().add(sec);
            deleted = true;
          }
      }

    // If no row had an item-level record, nothing is redrawn and the component is not marked
    // dirty.
    if (!deleted)
      return;
    getBaseTable().getAssembly().setToolBarState(row, 0);
    // The affected rows now fall back to Role-Element, Default or None in getValueAt.
    fireTableRowsUpdated(row, rowMax);

    component.setDirty(true);
  }

  public void sortColumn(int col)
  {
    super.sortColumn(col);

    // The comparator's order comes from isColumnSorted, read after the base call.
    if (!isColumnSortable(col))
      return;

    // sort model
    Collections.sort(dm.getRoleElementItemSet().getRoles(), new SortRoleObjects(col, isColumnSorted(col)));
    fireTableDataChanged();
  }

  /**
   * Compares roles by the value a column shows, recomputing the source and levels with the same
   * precedence as getValueAt for every comparison.
   */
  private class SortRoleObjects implements Comparator
  {
    private int col;
    private int order;

    public SortRoleObjects(int col, int order)
    {
      this.col = col;
      this.order = order;
    }

    public int compare(Object o1, Object o2)
    {
      if ((o1 instanceof Role) && (o1 instanceof Role))
        {
          // Order 0 treats all roles as equal, so the stable sort keeps the current order; order 1
          // swaps the operands to reverse the result.
          if (order == 0)
            return 0;
          Role s1 = (Role)o1;
          Role s2 = (Role)o2;
          if (order == 1)   // swap for descending sort
            {
              s1 = (Role)o2;
              s2 = (Role)o1;
            }
          ObjectSecurity sec;

          switch (col)
            {
              case 0:
                // Column 0 sorts by role id rather than by the displayed role object.
                return s1.getRoleId().compareTo(s2.getRoleId());

              case 1:
                String source1;
                String source2;
                sec = securityUtilities.getRoleSecurity(elementItem, s1);
                if (sec != null)
                  source1 = "Role-Item";
                else
                if (securityUtilities.getRoleSecurity(elementItem.getElement(), s1) != null)
                  source1 = "Role-Element";
                else
                if (s1.getDefaultsForObjectType(objectType) != null)
                  source1 = "Default";
                else
                  source1 = "None";

                sec = securityUtilities.getRoleSecurity(elementItem, s2);
                if (sec != null)
                  source2 = "Role-Item";
                else
                if (securityUtilities.getRoleSecurity(elementItem.getElement(), s2) != null)
                  source2 = "Role-Element";
                else
                if (s2.getDefaultsForObjectType(objectType) != null)
                  source2 = "Default";
                else
                  source2 = "None";

                // Sources compare as their untranslated text, so ascending order is Default, None,
                // Role-Element, Role-Item in every language.
                return source1.compareTo(source2);

              default:
                int[] levels1;
                int[] levels2;

                // A context with no levels for this object type makes every pair compare equal.
                if (securityUtilities.getSecurityLevelsForObjectTypeContext(objectType, col - 2 + 3).size() == 0)
                  return 0;                                 // no levels

                sec = securityUtilities.getRoleSecurity(elementItem, s1);
                if (sec != null)
                  levels1 = sec.getContextSecLevels();
                else
                if ((sec = securityUtilities.getRoleSecurity(elementItem.getElement(), s1)) != null)
                  levels1 = sec.getContextSecLevels();
                else
                if ((sec = s1.getDefaultsForObjectType(objectType)) != null)
                  levels1 = sec.getContextSecLevels();
                else
                  levels1 = securityUtilities.createDefaultContextSecLevels(objectType);

                sec = securityUtilities.getRoleSecurity(elementItem, s2);
                if (sec != null)
                  levels2 = sec.getContextSecLevels();
                else
                if ((sec = securityUtilities.getRoleSecurity(elementItem.getElement(), s2)) != null)
                  levels2 = sec.getContextSecLevels();
                else
                if ((sec = s2.getDefaultsForObjectType(objectType)) != null)
                  levels2 = sec.getContextSecLevels();
                else
                  levels2 = securityUtilities.createDefaultContextSecLevels(objectType);

                // Levels compare by the standard text of their descriptions, so the order is
                // alphabetical rather than by numeric level.
                return securityUtilities.getDescriptionForSecurityLevel(levels1[col - 2 + 3]).getStandardString().compareTo(securityUtilities.getDescriptionForSecurityLevel(levels2[col - 2 + 3]).getStandardString());
            }
        }
      else
        return 0;
    }

  }



}
