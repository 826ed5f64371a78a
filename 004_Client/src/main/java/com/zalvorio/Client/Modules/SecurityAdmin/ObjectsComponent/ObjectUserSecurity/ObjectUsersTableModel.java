package com.zalvorio.Client.Modules.SecurityAdmin.ObjectsComponent.ObjectUserSecurity;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.ComponentState;
import com.zalvorio.Client.Modules.SecurityAdmin.SecurityAdminDataModel;
import com.zalvorio.Client.Modules.SecurityAdmin.SecurityTableModel;
import com.zalvorio.Client.UIComponents.Misc.LocalId;
import com.zalvorio.Client.UIComponents.Misc.LocalString;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.SecurityAdmin.UserRole;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Interfaces.Secureable;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * Table System User TableModel used for the Conext Security Levels.
 */
public class ObjectUsersTableModel

  extends SecurityTableModel

{
  // Current Secured Object
  private Secureable securedObject;


  /**
   * Constructor.
   */
  public ObjectUsersTableModel
      ( Application        application, 
        SecurityAdminDataModel dm,
        ComponentState   component )
  {
    super (application,dm,component);
  }

  // =======================================
  // AbstractTableModel interface methods and
  // Standard Table Model methods start here
  // =======================================

  /**
   * Return a string describing the Column - Override
   */
  public String getColumnName( int columnIndex )
  {
    if (columnIndex == 0)
      return getApplication().getLocalName("User");
    else
      return super.getColumnName(columnIndex);
  }

  // ============================
  // TableComboModel Methods Here
  // ============================

  /**
   * Return the populated number of rows - Override
   */
  public int getPopulatedRowCount()
  {
    // There is one row per user in the shared user set. Row numbers index straight into that
    // vector, so sorting it reorders the rows.
    return dm.getUserObjectSet().getUserRoleSet().getUsers().size();
  }

  /**
   * Return the LocalString Context Security Level value for row/col
   * for the Table Model.
   */
  public Object getValueAt( int row, int col )
  {
    // Protect against invalid rowid
    if ((row < 0) || (row >= getPopulatedRowCount()))
      return null;

    // no securable then nothing to work with
    if ((securedObject == null) || (objectType == null))
      return null;

    // Get the user's ObjectSecurity, if any
    User currentUser = dm.getUserObjectSet().getUserRoleSet().getUsers().get(row);
    // Precedence is the user's own security, then the role's, then the role defaults, then the
    // defaults for the object type. The same order is used in setValueAt and in sorting.
    ObjectSecurity sec = securityUtilities.getUserSecurity(securedObject, currentUser);
    Vector<UserRole> userRoles = dm.getUserObjectSet().getUserRoleSet().getUserRoles();

    // Set the Source Type String based on what security exists, defaults, role, user
    // or some combination thereof. Show whatever the borrowed security levels are.
    LocalString source;
    int[]       contextLevels;
    if (sec != null)
    {
      source = new LocalString(getApplication(),"User");
      contextLevels = sec.getContextSecLevels();
    }
    else if ((sec = securityUtilities.getRoleSecurityForUser(securedObject, currentUser, securedObject.getRoleSecurity(), userRoles)) != null )
    {
      source = new LocalString(getApplication(),"Role");
      contextLevels = sec.getContextSecLevels();
    }
    else if ((sec = securityUtilities.getRoleDefaultsSecurityForUser(securedObject, currentUser, userRoles)) != null)
    {
      source = new LocalString(getApplication(),"Default");
      contextLevels = sec.getContextSecLevels();
    }
    else
    {
      source = new LocalString(getApplication(),"None");
      contextLevels = securityUtilities.createDefaultContextSecLevels(objectType);
    }

    // Return the object
    switch (col)
    {
      // Column 0 is the user, column 1 the source, and column 2 is always N/A. Each column from 3
      // on shows context col-2, so column 3 shows context 1.
      case 0: // Get the user
        return dm.getUserObjectSet().getUserRoleSet().getUsers().get(row);
      case 1: // Source Type
        return source;
      case 2: // Available bit value
        return new LocalString(getApplication(),"N/A");
      default: // Context Security Level
        // Return "N/A" if no security levels for this context.
        if (securityUtilities.getSecurityLevelsForObjectTypeContext(objectType, col - 2).size() == 0)
          return new LocalString(getApplication(),"N/A");
        else
          return securityUtilities.getDescriptionForSecurityLevel(contextLevels[col-2]);
    }
  }

  /**
   * Return true if Cell is editable - Override
   */
  public boolean isCellEditable(int row, int col)
  {
    // if no Securable then not editable
    if (securedObject == null)
      return false;

    // Do the default
    return super.isCellEditable(row, col);
  }

  /**
   * Set the LocalId value for the row/col.
   */
  public void setValueAt(Object value, int row, int col)
  {
    // Protect against invalid row id
    if ((row < 0) || (row >= getPopulatedRowCount()))
      return;

    // if not a context security level then ignore
    if (col < 3)
      return;

    if (value==null || !(value instanceof LocalId))
      return;

    // If the chosen value equals the one already shown, nothing is created and the component is
    // not marked dirty.
    if (getValueAt(row,col).equals(value))
      return;

    LocalId id = (LocalId) value;

    // Get the user's ObjectSecurity or make one
    Vector<UserRole> userRoles = dm.getUserObjectSet().getUserRoleSet().getUserRoles();
    User user = dm.getUserObjectSet().getUserRoleSet().getUsers().get(row);
    ObjectSecurity sec = securityUtilities.getUserSecurity(securedObject, user);

    // Create New User Security 
    if (sec == null)
    {
      // Set default context levels
      int[] contextLevels = securityUtilities.createDefaultContextSecLevels(objectType);

      // Set to Role Security|Default Security|Default Levels - whatever is found
      if ((sec = securityUtilities.getRoleSecurityForUser(securedObject, user, securedObject.getRoleSecurity(), userRoles)) != null )
      {
        // Copies as many entries as the type's default array holds, so the source array must be at
        // least that long.
        System.arraycopy(sec.getContextSecLevels(), 0, contextLevels, 0, contextLevels.length);
      }
      else if ((sec = securityUtilities.getRoleDefaultsSecurityForUser(securedObject, user, userRoles)) != null)
      {
        System.arraycopy(sec.getContextSecLevels(), 0, contextLevels, 0, contextLevels.length);
      }
      // Create the sec object in the default state and add to securedObject
      sec = new ObjectSecurity(user, securedObject, contextLevels);
      // The new user entry starts from the inherited levels, so only the edited context differs
      // from what was shown before.
      securedObject.getUserSecurity().addElement(sec);

      fireTableRowsUpdated(row,row);
    }

    // Set the context security level to the id.
    sec.getContextSecLevels()[col-2] = id.getId();
    sec.setChanged(true);
    component.setDirty(true);
  }

  /**
   * Return true if the selected rows can be deleted.
   * In addition to the default, every selected user must have
   * user security for this securable.
   */
  public boolean canDeleteRow( int row )
  {
    if (!super.canDeleteRow(row))
      return false;

    // Checks every row from this one up to the highest selected index, including unselected rows
    // in between. One row without user security blocks the whole delete.
    int rowMax = getBaseTable().getSelectionModel().getMaxSelectionIndex();
    for (int rowIndex = row; rowIndex <= rowMax; rowIndex++)
    {
      ObjectSecurity sec = securityUtilities.getUserSecurity(securedObject, 
          dm.getUserObjectSet().getUserRoleSet().getUsers().get(rowIndex) );

      // if no User security then can't delete
      if (sec == null)
        return false;
    }
    return true;
  }

  /**
   * Remove the user security of the selected rows from securedObject - Override.
   */
  public void deleteRow( int row, boolean warning )
  {
    int rowMax = getBaseTable().getSelectionModel().getMaxSelectionIndex();
    boolean deleted = false;
    for (int rowIndex = row; rowIndex <= rowMax; rowIndex++)
    {
      User user = 
          dm.getUserObjectSet().getUserRoleSet().getUsers().get(rowIndex);
      ObjectSecurity sec = securityUtilities.getUserSecurity(securedObject, user);
      if (sec != null)
      {
        securedObject.getUserSecurity().removeElement(sec);
        // Removed entries are kept in the delete list so a save can remove them from storage.
        dm.getUserObjectSet().getUserObjectDeletes().add(sec);
        deleted = true;
      }
    }
    // If no selected row had user security, nothing changes and the component is not marked dirty.
    if (!deleted) return;

    // toolBar state and fire rows changes
    getBaseTable().getAssembly().setToolBarState(row,0);
    fireTableRowsUpdated(row, rowMax);
    component.setDirty(true);
  }

  // =======================================
  // Miscellaneous methods for Secured Tables
  // =======================================

  /**
   * Set the current secured object - set when an object is selected.
   */
  public void setSecurable(Secureable securedObject)
  {
    this.securedObject = securedObject;
  }

  /**
   * Sort the column by data contents.
   */
  public void sortColumn(int col)
  {
    // The base class updates the sort state first, and the direction passed to the comparator is
    // read from that updated state.
    super.sortColumn(col);
    if (!isColumnSortable(col))
      return;
    // This sorts the shared user vector in the data model in place, so every row index in this
    // model follows the new order.
    Collections.sort(dm.getUserObjectSet().getUserRoleSet().getUsers(),new SortUserObjects(col,isColumnSorted(col)));
    fireTableDataChanged();
  }

  private class SortUserObjects
      implements Comparator
  {

    private int col;
    private int order;

    public SortUserObjects(int col,int order)
    {
      this.col = col;
      this.order = order;
    }

    public int compare(Object o1,Object o2)
    {
      if (o1 instanceof User && o1 instanceof User)
      {
        // 0 - unsorted
        if (order == 0)
          return 0;

        User s1 = (User) o1;
        User s2 = (User) o2;
        // 1 - reverse order
        if (order == 1)
        {
          s1 = (User)o2;
          s2 = (User)o1;
        }

        Vector<UserRole> userRoles = dm.getUserObjectSet().getUserRoleSet().getUserRoles();
        ObjectSecurity sec;
        switch (col)
        {
          case 0:
          {
            return s1.toString().compareTo(s2.toString());
          }

          case 1:
          {
            String source1,source2;
            sec = securityUtilities.getUserSecurity(securedObject,s1);
            if (sec != null)
              source1 = "User";
            else if (securityUtilities.getRoleSecurityForUser(securedObject,s1,securedObject.getRoleSecurity(),userRoles) != null)
              source1 = "Role";
            else if (securityUtilities.getRoleDefaultsSecurityForUser(securedObject,s1,userRoles) != null)
              source1 = "Default";
            else
              source1 = "None";

            sec = securityUtilities.getUserSecurity(securedObject,s2);
            if (sec != null)
              source2 = "User";
            else if (securityUtilities.getRoleSecurityForUser(securedObject,s2,securedObject.getRoleSecurity(),userRoles) != null)
              source2 = "Role";
            else if (securityUtilities.getRoleDefaultsSecurityForUser(securedObject,s2,userRoles) != null)
              source2 = "Default";
            else
              source2 = "None";
            // Compares the fixed English source keys, not their localized text, so for example
            // "Default" sorts before "None".
            return source1.compareTo(source2);
          }

          case 2:
            return 0;

          default:
          {
            if (securityUtilities.getSecurityLevelsForObjectTypeContext(objectType,col-2).size() == 0)
              return 0;

            // The compare is performed on the parameter securable levels that are displayed.
            int[] levels1,levels2;
            sec = securityUtilities.getUserSecurity(securedObject,s1);
            if (sec != null)
            {
              levels1 = sec.getContextSecLevels();
            }
            else if ((sec = securityUtilities.getRoleSecurityForUser(securedObject,s1,securedObject.getRoleSecurity(),userRoles)) != null)
            {
              levels1 = sec.getContextSecLevels();
            }
            else if ((sec = securityUtilities.getRoleDefaultsSecurityForUser(securedObject,s1,userRoles)) != null)
            {
              levels1 = sec.getContextSecLevels();
            }
            else
            {
              levels1 = securityUtilities.createDefaultContextSecLevels(objectType);
            }

            sec = securityUtilities.getUserSecurity(securedObject,s2);
            if (sec != null)
            {
              levels2 = sec.getContextSecLevels();
            }
            else if ((sec = securityUtilities.getRoleSecurityForUser(securedObject,s2,securedObject.getRoleSecurity(),userRoles)) != null)
            {
              levels2 = sec.getContextSecLevels();
            }
            else if ((sec = securityUtilities.getRoleDefaultsSecurityForUser(securedObject,s2,userRoles)) != null)
            {
              levels2 = sec.getContextSecLevels();
            }
            else
            {
              levels2 = securityUtilities.createDefaultContextSecLevels(objectType);
            }
            // Compares the standard strings of the level descriptions, so the order is
            // alphabetical rather than by numeric level.
            return 
             securityUtilities.getDescriptionForSecurityLevel(levels1[col-2]).getStandardString().
               compareTo(securityUtilities.getDescriptionForSecurityLevel(levels2[col-2]).getStandardString());
          }

        }

      }
      return 0;
    }
  }

}
