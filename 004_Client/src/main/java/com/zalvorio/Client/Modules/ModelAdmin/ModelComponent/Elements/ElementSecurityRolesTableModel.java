/*
 * Shows one row per role with the security levels that apply to the selected element, and lets an
 * administrator override them. getValueAt looks up the role's own entry on the element and,
 * failing that, the role's default security, and reports which one it used in the Source column.
 * Columns 2 to 7 read a level array at index col - 2. setValueAt creates the element's own entry
 * for a role on its first edit, deleteRow removes that entry so the row falls back to the default,
 * and each change marks the element dirty in the elements table.
 */
package com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.Elements;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.Modules.SecurityAdmin.SecurityUtilities;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Misc.LocalId;
import com.zalvorio.Client.UIComponents.Misc.LocalString;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.SecurityAdmin.Role;

import javax.swing.DefaultCellEditor;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class ElementSecurityRolesTableModel extends BaseTableModel {

    private ModelAdminDataModel dm;
    private Module module;
    private ElementsSubComponent elementSubComponent;

    /**
     * Null while no element is selected; setElement then disables the table, and every column but
     * the role name reads as null.
     */
    private Element currentElement;

    /**
     * Helper that looks up an ObjectSecurity for an element and role, and supplies the level lists
     * and descriptions used in the cells.
     */
    private SecurityUtilities securityUtilities;

    public ElementSecurityRolesTableModel(Application app, ModelAdminDataModel dm, Module module,
            ElementsSubComponent elementSubComponent) {
        super(app);
        this.dm = dm;
        this.module = module;
        this.elementSubComponent = elementSubComponent;
        securityUtilities = new SecurityUtilities(app);
    }

    public void setElement(Element el) {
        getBaseTable().setEnabled(el != null);
        currentElement = el;
        fireTableDataChanged();
    }

    // Format Controlling Methods
    @Override
    public Class getColumnClass(int col)
    {
        return super.getColumnClass(col);
    }

    @Override
    public TableCellEditor getColumnEditor(int col)
    {
        // Columns 2 and 4 offer only the yes/no levels and the other level columns the standard
        // levels; the role and source columns get no editor.
        switch (col)
        {
        case 0:
        case 1:
            return null;
        case 2:
        case 4:
            return (new DefaultCellEditor(ComponentFactory.createFixedSizeComboBox(10, 10, securityUtilities
                    .getYesNoSecurityLevels())));
        default:
            return (new DefaultCellEditor(ComponentFactory.createFixedSizeComboBox(10, 10, securityUtilities
                    .getStandardSecurityLevels())));
        }
    }

    @Override
    public TableCellRenderer getColumnRenderer(int col)
    {
        return super.getColumnRenderer(col);
    }

    // Main Table Structure Methods
    public int getColumnCount()
    {
        return 8;
    }

    @Override
    public int getPreferredColumnWidth(int col)
    {
        if (col == 0)
            return 115;
        if (col == 1)
            return 50;
        return 55;
    }

    @Override
    public String getColumnName(int columnIndex)
    {
        switch (columnIndex)
        {
        case 0:
            return getApplication().getLocalName("Role");
        case 1:
            return getApplication().getLocalName("Source");
        case 2:
            return getApplication().getLocalName("Create\nNew");
        case 3:
            return getApplication().getLocalName("Definition");
        case 4:
            return getApplication().getLocalName("Create\nNew Item");
        case 5:
            return getApplication().getLocalName("Items\nDefinitions");
        case 6:
            return getApplication().getLocalName("Items\nData");
        case 7:
            return getApplication().getLocalName("Items\nNotes");
        default:
            return null;
        }
    }

    public int getRowCount()
    {
        // At least ten rows are reported, so the grid keeps a minimum height; rows past the role
        // count read as null and cannot be edited.
        if (getPopulatedRowCount() < 10)
            return 10;
        return getPopulatedRowCount();
    }

    public int getPopulatedRowCount()
    {
        return dm.getElementSet().getAllRoles().size();
    }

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
        // Deleting needs the same rights as editing column 3, plus base permission and an existing
        // entry for this role, because only the element's own entry can be removed.
        if (!isCellEditable(row, 3))
            return false;
        if (!super.canDeleteRow(row))
            return false;
        Role role = dm.getElementSet().getAllRoles().elementAt(row);
        ObjectSecurity sec = securityUtilities.getRoleSecurity(currentElement, role);
        if (sec == null)
            return false;
        return true;
    }

    public boolean shouldAppend(int row, int col)
    {
        return false;
    }

    public void insertRowAbove(int row)
    {
    }

    public void insertRowBelow(int row)
    {
    }

    public void deleteRow(int row, boolean warning)
    {
        // Assumes row indexes an existing role, as canDeleteRow ensures; if the role has no own
        // entry there is nothing to remove.
        Role role = dm.getElementSet().getAllRoles().elementAt(row);
        ObjectSecurity sec = securityUtilities.getRoleSecurity(currentElement, role);
        if (sec == null)
            return;
        currentElement.getRoleSecurity().removeElement(sec);
        // The row now shows the default level or None, so the whole table is refreshed.
        fireTableDataChanged();
        elementSubComponent.getElementsTableModel().setDirty(currentElement);
    }

    public void appendRow(int row)
    {
    }

    public void checkRow(int row)
    {
        super.checkRow(row);
    }

    public ObjectSecurity getRoleDefaultSecurity(Role role)
    {
        if (role == null)
            return null;
        // Looks the role up under a placeholder element named "<Default>" in the model's default
        // role security list, not in the current element's list.
        return securityUtilities.getRoleSecurity(new Element("<Default>"), role, dm.getElementSet()
                .getDefaultRoleSecurityElements());
    }

    public Object getValueAt(int row, int col)
    {
        if ((row < 0) || (row >= getPopulatedRowCount()))
            return null;
        Role role = dm.getElementSet().getAllRoles().elementAt(row);

        // Source starts as None and becomes Role for an entry on the element or Default for a
        // fallback; sec then holds whichever entry was found.
        LocalString source = new LocalString(getApplication(), "None");
        ObjectSecurity sec = securityUtilities.getRoleSecurity(currentElement, role);
        if (sec == null)
        {
            sec = getRoleDefaultSecurity(role);
            if (sec != null)
                source = new LocalString(getApplication(), "Default");
        }
        else
        {
            source = new LocalString(getApplication(), "Role");
        }

        switch (col)
        {
        case 0:
            return role;
        case 1:
        {
            if (currentElement == null)
                return null;
            return source;
        }
        case 2:
        {
            if (currentElement == null)
                return null;
            // Create New reads N/A whenever an element is selected, and isCellEditable never opens
            // it.
            return new LocalString(getApplication(), "N/A");
        }
        default:
        {
            if (currentElement == null)
                return null;

            if (sec == null)
            {
                // With neither an own nor a default entry, Create New Item shows "No" (id 1) and
                // the other level columns show "None" (id 0).
                if ((col == 4) || (col == 2))
                    return new LocalId(getApplication(), 1, "No");
                return new LocalId(getApplication(), 0, "None");
            }

            // The security level array starts at the "Create New" column
            return (securityUtilities.getDescriptionForSecurityLevel(sec.getContextSecLevels()[col
                    - 2]));
        }
        }
    }

    public void setValueAt(Object value, int row, int col)
    {
        if ((row < 0) || (row >= getPopulatedRowCount()))
            return;

        // The Role and Source columns are read-only, and only a LocalId carries a level id that
        // can be stored.
        if (col < 2)
            return;
        if ((value == null) || !(value instanceof LocalId))
            return;

        LocalId id = (LocalId) value;
        Role role = dm.getElementSet().getAllRoles().elementAt(row);
        ObjectSecurity sec = securityUtilities.getRoleSecurity(currentElement, role);
        if (sec == null)
        {
            // A new entry starts from a ten-slot level array with slots 0 and 2 preset to 1, then
            // the edited slot is written; for example, editing Items Data (col 6) sets index 4.
            int[] cs = new int[10];
            cs[0] = 1;
            cs[2] = 1;
            sec = new ObjectSecurity(role, currentElement, cs);
            // Adding the entry to the element's list is what turns this row's Source from Default
            // or None into Role.
            currentElement.getRoleSecurity().addElement(sec);
            sec.getContextSecLevels()[col - 2] = id.getId();
            // Refreshes the row so the new source and the preset levels show.
            fireTableRowsUpdated(row, row);
        }

        // For an existing entry, only the slot for the edited column changes.
        sec.getContextSecLevels()[col - 2] = id.getId();
        elementSubComponent.getElementsTableModel().setDirty(currentElement);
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

    public boolean isCellEditable(int row, int col)
    {
        if (currentElement == null)
            return false;
        if (!isEnabled())
            return false;
        if ((row < 0) || (row >= getPopulatedRowCount()))
            return false;
        // The Role, Source and Create New columns are never editable.
        if ((col == 0) || (col == 1)
                || (col == 2))
            return false;

        if (!elementSubComponent.isCurrentElementEditable())
            return false;
        // A signed-in user whose major role number is above 1 can view role security for the
        // element but not change it.
        if (getApplication().getSessionManager().getUser().getMajorRole() > 1)
            return false;

        // If we got here then assume its okay
        return true;
    }

}
