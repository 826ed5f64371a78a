/*
 * Shows every user in the class set next to the security that applies to the selected class, and
 * lets permitted editors set a user's own levels. getValueAt looks for the user's own entry first,
 * then the user's role security for this class, then the default role security, and column 1 names
 * which of these won. Columns 2 to 6 map onto the context level array at index col minus 2. The
 * first edit for a user creates that user's own entry and marks the class dirty through the owning
 * sub-component. Deleting a row removes the entry, so the user falls back to role or default
 * security.
 */
package com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.Classes;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.Modules.SecurityAdmin.SecurityUtilities;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Misc.LocalId;
import com.zalvorio.Client.UIComponents.Misc.LocalString;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.User;

import javax.swing.DefaultCellEditor;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class ClassSecurityUsersTableModel extends BaseTableModel
{
    private ModelAdminDataModel dm;
    private Module module;
    private ClassesSubComponent classSubComponent;
    private ClassOutline currentClass;
    
    private SecurityUtilities securityUtilities;

    public ClassSecurityUsersTableModel(Application application, ModelAdminDataModel dm, Module module,
                                        ClassesSubComponent classSubComponent)
    {
        super(application);
        this.dm = dm;
        this.module = module;
        this.classSubComponent = classSubComponent;
        
        securityUtilities = new SecurityUtilities(application);
    }
    
    /**
     * Other methods read currentClass and may see null. A null class disables the table, and every
     * row then shows only the user name.
     */
    public void setClass(ClassOutline c)
    {
        getBaseTable().setEnabled(c != null);
        currentClass = c;
        fireTableDataChanged();
    }

    public Class getColumnClass(int col)
    {
        return super.getColumnClass(col);
    }

    /**
     * A new combo box editor is built on every call. Columns 2 and 4 offer yes/no levels and
     * columns 3, 5 and 6 offer standard levels.
     */
    public TableCellEditor getColumnEditor(int col)
    {
        switch (col)
        {
            case 0:
            case 1:
                return null;
            case 2:
            case 4:
                return new DefaultCellEditor(
                        ComponentFactory.createFixedSizeComboBox(10, 10, securityUtilities.getYesNoSecurityLevels()));
            default:
                return new DefaultCellEditor(
                        ComponentFactory.createFixedSizeComboBox(10, 10, securityUtilities.getStandardSecurityLevels()));
        }
    }

    public TableCellRenderer getColumnRenderer(int col)
    {
        return super.getColumnRenderer(col);
    }

    public int getColumnCount()
    {
        return 7;
    }

    public int getPreferredColumnWidth(int col)
    {
        if (col == 0)
            return 115;
        if (col == 1)
            return 50;
        return 60;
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
                return getApplication().getLocalName("Create\nNew");
            case 3:
                return getApplication().getLocalName("Definition");
            case 4:
                return getApplication().getLocalName("Views\nAvailable");
            case 5:
                return getApplication().getLocalName("View\nDefinitions");
            case 6:
                return getApplication().getLocalName("Data");
            default:
                return null;
        }
    }

    /**
     * The table reports at least 10 rows so the grid is padded. For example, 3 users give 10 rows,
     * and rows 3 to 9 return null values and cannot be edited.
     */
    public int getRowCount()
    {
        if (getPopulatedRowCount() < 10)
            return 10;
        return getPopulatedRowCount();
    }

    public int getPopulatedRowCount()
    {
        return dm.getClassSet().getAllUsers().size();
    }
    
    /**
     * Role security is computed against a placeholder class named "<Default>", using the class
     * set's default role security classes and user roles.
     */
    public ObjectSecurity getRoleDefaultSecurityForUser(User user)
    {
        if (user == null)
            return null;
        
        return securityUtilities.getRoleSecurityForUser(new ClassOutline("<Default>"), user, dm.getClassSet().getDefaultRoleSecurityClasses(), dm.getClassSet().getUserRoles());
    }

    /**
     * The security is resolved before the column switch, so column 1 (source) and columns 3 to 6
     * use the same lookup.
     */
    public Object getValueAt(int row, int col)
    {
        if ((row < 0) || (row >= getPopulatedRowCount()))
            return null;

        User user = dm.getClassSet().getAllUsers().elementAt(row);
        
        LocalString source = new LocalString(getApplication(), "None");
        
        ObjectSecurity sec = securityUtilities.getUserSecurity(currentClass, user);
        if (sec == null) {
            // With no class selected, null is passed as the role security list.
            sec = securityUtilities.getRoleSecurityForUser(currentClass, user, (currentClass == null) ? null : currentClass.getRoleSecurity(), dm.getClassSet().getUserRoles());
            if (sec == null) {
                sec = getRoleDefaultSecurityForUser(user);
                // Source stays "None" when no tier yields security at all.
                if (sec != null)
                    source = new LocalString(getApplication(), "Default");
            } else {
                source = new LocalString(getApplication(), "Role");
            }
        } else {
            source = new LocalString(getApplication(), "User");
        }
        
        switch (col)
        {
            case 0:
                return user; // User
            case 1:
                if (currentClass == null) return null;
                return source; // Source
            case 2:
                if (currentClass == null) return null;
                // The Create New column always shows "N/A", whatever the stored level is.
                return new LocalString(getApplication(), "N/A"); // Create New
            default:
                
                if (currentClass == null) return null;
                
                if (sec == null) {
                    if ((col == 2) || (col == 4))
                        return new LocalId(getApplication(), 1, "No");
                    
                    // With no security found, columns show the level with id 0 ("None"). The
                    // yes/no check yields id 1 ("No") for column 4.
                    return new LocalId(getApplication(), 0, "None");
                }
                        
                // The column index is shifted by 2 into the level array. For example, column 3
                // (Definition) reads index 1 and column 6 (Data) reads index 4.
                return securityUtilities.getDescriptionForSecurityLevel(sec.getContextSecLevels()[col - 2]);
        }

    }

    /**
     * A cell is editable only if all of these hold: a class is selected, the table is enabled, the
     * row holds a user, the column is 3 to 6, the selected class is editable, and the session
     * user's major role is 0 or 1.
     */
    public boolean isCellEditable(int row, int col)
    {
        if (currentClass == null) return false;
        if (!isEnabled()) return false;
        
        if ((row < 0) || (row >= getPopulatedRowCount()))
            return false;
        if (col == 0 || col == 1 || col == 2)
            return false;

        if (!classSubComponent.isCurrentClassEditable())
            return false;
        
        if (getApplication().getSessionManager().getUser().getMajorRole() > 1)
            return false;
        User user = dm.getClassSet().getAllUsers().elementAt(row);
        
        // Users cannot change their own security
        if (user.equals(getApplication().getSessionManager().getUser()))
            return false;
        
        return true;
    }

    public void setValueAt(Object value, int row, int col)
    {
        if ((row < 0) || (row >= getPopulatedRowCount()))
            return;

        if (col < 2) return;
        if (value == null) return;
        // Values that are not LocalId are ignored, as are columns 0 and 1. The id of a LocalId is
        // stored as the level.
        if (!(value instanceof LocalId)) return;
        
        LocalId id = (LocalId)value;
        
        User user = dm.getClassSet().getAllUsers().elementAt(row);
        ObjectSecurity sec = securityUtilities.getUserSecurity(currentClass, user);
        
        // When the user has no own entry yet, a 10-slot level array is created with indexes 0 and
        // 2 set to 1. These back columns 2 and 4, so both start at level 1. The entry is appended
        // to the class's user security, and the row is refreshed so the source reads "User". For
        // example, editing column 5 with id 2 sets slot 3 to 2.
        if (sec == null)
        {
            int[] cs = new int[10];
            cs[0] = 1;
            cs[2] = 1;
            sec = new ObjectSecurity(user, currentClass, cs);
            currentClass.getUserSecurity().addElement(sec);
            sec.getContextSecLevels()[col - 2] = id.getId();
            fireTableRowsUpdated(row, row);
        }
        
        sec.getContextSecLevels()[col - 2] = id.getId();
        
        // Marking the class dirty in the classes table model is what records the change for
        // saving.
        classSubComponent.getClassesTableModel().setDirty(currentClass);
    }

    public boolean canInsertRowAbove(int row)
    {
        return false;
    }

    public boolean canInsertRowBelow(int row)
    {
        return false;
    }

    /**
     * Deleting a row needs the same permission as editing column 3, and the user must already have
     * an own entry to remove.
     */
    public boolean canDeleteRow(int row)
    {
        if (!isCellEditable(row, 3)) return false;
        if (!super.canDeleteRow(row)) return false;
        
        User user = dm.getClassSet().getAllUsers().elementAt(row);
        ObjectSecurity sec = securityUtilities.getUserSecurity(currentClass, user);
        if (sec == null) return false;
        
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
        User user = dm.getClassSet().getAllUsers().elementAt(row);
        ObjectSecurity sec = securityUtilities.getUserSecurity(currentClass, user);
        if (sec == null) return;
        // After removal, getValueAt falls back to role or default security for this user, so the
        // whole table is refreshed.
        currentClass.getUserSecurity().removeElement(sec);
        
        fireTableDataChanged();
        
        classSubComponent.getClassesTableModel().setDirty(currentClass);
    }

    public void appendRow(int row)
    {
    }

    /**
     * No row objects are exposed for this table.
     */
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
