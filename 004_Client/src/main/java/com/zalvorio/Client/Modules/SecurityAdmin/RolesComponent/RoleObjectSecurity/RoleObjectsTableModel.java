/*
 * Supplies the rows of a table that lists the secured objects of one object type and shows, for
 * the current role, where each object's security comes from and its level in each context. Each
 * cell is resolved when it is read. An explicit role entry on the object is used first, then the
 * role's defaults for the object type, then newly created default levels. An edit first copies the
 * resolved levels into a new explicit entry attached to the object, and a delete moves explicit
 * entries into the data model's delete list; both mark the owning component dirty. setObjectType
 * loads the rows and setRole picks the role; until both are set, cells read as null, and without a
 * role no cell is editable.
 */
package com.zalvorio.Client.Modules.SecurityAdmin.RolesComponent.RoleObjectSecurity;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.ComponentState;
import com.zalvorio.Client.Modules.SecurityAdmin.SecurityAdminDataModel;
import com.zalvorio.Client.Modules.SecurityAdmin.SecurityTableModel;
import com.zalvorio.Client.UIComponents.Misc.LocalId;
import com.zalvorio.Client.UIComponents.Misc.LocalString;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.SecurityAdmin.Role;
import com.zalvorio.ClientServer.Interfaces.Secureable;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class RoleObjectsTableModel extends SecurityTableModel
{

    /**
     * Role whose security is shown and edited; stays null until setRole is called.
     */
    private Role role;
    /**
     * Table rows in display order; setObjectType replaces this list and sortColumn reorders it in
     * place.
     */
    private Vector<Secureable> securedObjects = new Vector<Secureable>();

    public RoleObjectsTableModel(Application application,
                                 SecurityAdminDataModel dm,
                                 ComponentState component)
    {
        super(application, dm, component);
    }

    @Override
    public int getPopulatedRowCount()
    {
        return securedObjects.size();
    }

    @Override
    public Object getValueAt(int row, int col)
    {
        if (row < 0 ||
            row >= getPopulatedRowCount())
        {
            return null;
        }
        // Both the role and the object type are needed to resolve a level, so every column reads
        // as null until both are set.
        if (role == null || objectType == null)
        {
            return null;
        }

        Secureable currentSecurable = securedObjects.get(row);
        ObjectSecurity sec = securityUtilities.getRoleSecurity(currentSecurable, role);
        LocalString source;
        int[] contextLevels;
        // The source label tells which of the three resolution steps supplied contextLevels; the
        // comparator below repeats the same steps so that sorting matches what is displayed.
        if (sec != null)
        {
            source = new LocalString(getApplication(), "Role");
            contextLevels = sec.getContextSecLevels();
        }
        else if ((sec = role.getDefaultsForObjectType(objectType)) != null)
        {
            source = new LocalString(getApplication(), "Default");
            contextLevels = sec.getContextSecLevels();
        }
        else
        {
            source = new LocalString(getApplication(), "None");
            contextLevels = securityUtilities.createDefaultContextSecLevels(objectType);
        }
        
        switch(col)
        {
            case 0:
                return securedObjects.get(row);

            case 1:
                return source;

            // Column 2 never shows a level, so level columns start at 3 and context 0 is never
            // displayed by this table.
            case 2:
                return new LocalString(getApplication(), "N/A");

            default:
                // Column col shows context col - 2, so column 3 is context 1 and column 4 is
                // context 2; a context with no defined levels for this object type shows N/A.
                if (securityUtilities.getSecurityLevelsForObjectTypeContext(objectType, col - 2).size() == 0)
                {
                    return new LocalString(getApplication(), "N/A");
                }

                return securityUtilities.getDescriptionForSecurityLevel(contextLevels[col - 2]);
        }
    }

    @Override
    public boolean isCellEditable(int row, int col)
    {
        if (role == null)
        {
            return false;
        }
        // With a role set, the base class decides which cells are editable.
        return super.isCellEditable(row, col);
    }

    @Override
    public void setValueAt(Object value, int row, int col)
    {
        if (row < 0 ||
            row >= getPopulatedRowCount())
        {
            return;
        }

        // Columns 0 to 2 hold the object, the source and N/A, so only level columns accept edits.
        if (col < 3)
        {
            return;
        }

        if (value == null || !(value instanceof LocalId))
        {
            return;
        }
        // If the chosen value equals what the cell already shows, nothing is written, so the entry
        // is not flagged as changed and the component is not made dirty.
        if (getValueAt(row, col).equals(value))
        {
            return;
        }
        LocalId id = (LocalId) value;

        
        Secureable currentSecurable = securedObjects.get(row);
        ObjectSecurity sec = securityUtilities.getRoleSecurity(currentSecurable, role);

        // With no explicit entry yet, one is built from the levels currently shown: created
        // defaults overwritten by the role's type defaults when they exist. The copy length is the
        // created array's length.
        if (sec == null)
        {
            int[] contextLevels = securityUtilities.createDefaultContextSecLevels(objectType);
            if ((sec = role.getDefaultsForObjectType(objectType)) != null)
            {
                System.arraycopy(
                        sec.getContextSecLevels(), 0,
                        contextLevels, 0,
                        contextLevels.length);
            }
            sec = new ObjectSecurity(role, currentSecurable, contextLevels);
            // Attaching the entry to the object makes getRoleSecurity find it from now on, so this
            // row's source changes to Role; the row update event redraws that.
            currentSecurable.getRoleSecurity().addElement(sec);
            fireTableRowsUpdated(row, row);
        }

        // Column col writes context col - 2; for example an edit in column 4 stores the chosen id
        // as the level of context 2.
        sec.getContextSecLevels()[col - 2] = id.getId();
        // The entry is flagged as changed and the component as dirty, so a later save can pick up
        // the edit.
        sec.setChanged(true);
        component.setDirty(true);
    }

    @Override
    public boolean canDeleteRow(int row)
    {
        if (!super.canDeleteRow(row))
        {
            return false;
        }

        // The span runs from row to the highest selected index, including any unselected rows
        // inside it. A row in that span with only Default or None security has no entry to delete,
        // so deletion is refused.
        int rowMax = getBaseTable().getSelectionModel().getMaxSelectionIndex();
        for (int rowIndex = row; rowIndex <= rowMax; rowIndex++)
        {
            ObjectSecurity sec = securityUtilities.getRoleSecurity(securedObjects.get(rowIndex), role);
            if (sec == null)
            {
                return false;
            }
        }

        return true;
    }

    @Override
    public void deleteRow(int row, boolean warning)
    {
        int rowMax = getBaseTable().getSelectionModel().getMaxSelectionIndex();
        boolean deleted = false;

        // Explicit entries in the span are detached from their objects and queued in the role
        // object deletes for saving; rows without one are skipped.
        for (int rowIndex = row; rowIndex <= rowMax; rowIndex++)
        {
            Secureable securable = securedObjects.get(rowIndex);
            ObjectSecurity sec = securityUtilities.getRoleSecurity(securable, role);
            if (sec != null)
            {
                securable.getRoleSecurity().removeElement(sec);
                dm.getRoleObjectSet().getRoleObjectDeletes().add(sec);
                deleted = true;
            }
        }
        // If nothing was removed, the toolbar, the table and the dirty state are left untouched.
        if (!deleted)
        {
            return;
        }

        getBaseTable().getAssembly().setToolBarState(row, 0);
        // The rows stay in the table; they are only redrawn because they now resolve to Default or
        // None.
        fireTableRowsUpdated(row, rowMax);
        component.setDirty(true);
    }

    @Override
    public void setObjectType(String objectType)
    {
        super.setObjectType(objectType);
        // The row list is replaced without a table event here.
        securedObjects = dm.getRoleObjectSet().getObjectsByType(objectType);
    }

    public void setRole(Role role)
    {
        this.role = role;
    }

    /**
     * Comparator used by sortColumn. It works out the same source and level as getValueAt for both
     * objects, because neither is stored on the rows.
     */
    private class SortRoleObjects implements Comparator<Object>
    {

        private int col;
        private int order;

        public SortRoleObjects(int col, int order)
        {
            this.col = col;
            this.order = order;
        }

        @Override
        public int compare(Object o1, Object o2)
        {
            // Anything other than a Secureable compares as equal.
            if (!(o1 instanceof Secureable) || (!(o1 instanceof Secureable)))
            {
                return 0;
            }
            // 0 = unsorted, 1 = reversed order
            if (order == 0)
            {
                return 0;
            }
            Secureable s1 = (Secureable) o1;
            Secureable s2 = (Secureable) o2;
            // Swapping the operands reverses the result for every column.
            if (order == 1)
            {
                s1 = (Secureable) o2;
                s2 = (Secureable) o1;
            }
            ObjectSecurity sec;
            switch (col)
            {
                case 0:
                    return s1.getObjectId().compareTo(s2.getObjectId());

                case 1:
                {
                    sec = securityUtilities.getRoleSecurity(s1, role);
                    String source1;
                    if (sec != null)
                    {
                        source1 = "Role";
                    }
                    else if (role.getDefaultsForObjectType(objectType) != null)
                    {
                        source1 = "Default";
                    }
                    else
                    {
                        source1 = "None";
                    }

                    sec = securityUtilities.getRoleSecurity(s2, role);
                    String source2;
                    if (sec != null)
                    {
                        source2 = "Role";
                    }
                    else if (role.getDefaultsForObjectType(objectType) != null)
                    {
                        source2 = "Default";
                    }
                    else
                    {
                        source2 = "None";
                    }

                    // Source labels compare alphabetically: Default before None before Role.
                    return source1.compareTo(source2);
                }

                case 2:
                    return 0;

                default:
                    int[] levels1;
                    // Contexts with no defined levels show N/A, so they compare as equal.
                    if (securityUtilities.getSecurityLevelsForObjectTypeContext(objectType, col - 2).size() == 0)
                    {
                        return 0;
                    }
                    sec = securityUtilities.getRoleSecurity(s1, role);
                    if (sec != null)
                    {
                        levels1 = sec.getContextSecLevels();
                    }
                    else if ((sec = role.getDefaultsForObjectType(objectType)) != null)
                    {
                        levels1 = sec.getContextSecLevels();
                    }
                    else
                    {
                        levels1 = securityUtilities.createDefaultContextSecLevels(objectType);
                    }

                    sec = securityUtilities.getRoleSecurity(s2, role);
                    int[] levels2;
                    if (sec != null)
                    {
                        levels2 = sec.getContextSecLevels();
                    }
                    else if ((sec = role.getDefaultsForObjectType(objectType)) != null)
                    {
                        levels2 = sec.getContextSecLevels();
                    }
                    else
                    {
                        levels2 = securityUtilities.createDefaultContextSecLevels(objectType);
                    }

                    // Levels are ordered by the standard text of their descriptions,
                    // alphabetically, not by the numeric level.
                    return securityUtilities.getDescriptionForSecurityLevel(levels1[col - 2]).getStandardString().compareTo(
                            securityUtilities.getDescriptionForSecurityLevel(levels2[col - 2]).getStandardString());
            }
        }
    }

    @Override
    public void sortColumn(int col)
    {
        // The base class call runs first, and the order handed to the comparator is read
        // afterwards from isColumnSorted.
        super.sortColumn(col);
        if (!isColumnSortable(col))
        {
            return;
        }
        // Collections.sort is stable, so an order of 0, where every pair compares equal, leaves
        // the rows as they were.
        Collections.sort(securedObjects, new SortRoleObjects(col, isColumnSorted(col)));
        // A data-changed event is needed because any row may have moved.
        fireTableDataChanged();
    }
}
