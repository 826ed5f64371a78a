/*
 * Lists the users held by the shared data model, one row each, with their ID, full name and
 * salary-plan role. Only the role column can be edited, through a combo box over five fixed role
 * entries, and users whose major role is 0 are locked at the first entry. A role change updates
 * the user object in place and flags the user, the data model's user list and the component state
 * as dirty. Row selection is forwarded to the component state so the department access table can
 * follow the selected user.
 */
package com.zalvorio.Client.Modules.Salary.SystemAdmin.UsersComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.ComponentState;
import com.zalvorio.Client.Modules.Salary.SalaryPlanDataModel;
import com.zalvorio.Client.Modules.Salary.SalaryPlanTableModel;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Misc.LocalId;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanUser;

import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.table.TableCellEditor;

public class UsersTableModel extends SalaryPlanTableModel {

    /**
     * Role choices with ids 0 to 4, in display order; getValueAt returns these same instances so
     * the combo box editor can select the matching entry.
     */
    private Vector<LocalId> userTypes = new Vector<LocalId>();
    
    public UsersTableModel(Application application, SalaryPlanDataModel dm, ComponentState componentState) {
        super(application, dm, componentState);

        userTypes.addElement(new LocalId(application, 0, "System Administrator"));
        userTypes.addElement(new LocalId(application, 1, "Model Administrator"));
        userTypes.addElement(new LocalId(application, 2, "HR Administrator"));
        userTypes.addElement(new LocalId(application, 3, "Planner"));
        userTypes.addElement(new LocalId(application, 4, "Inactive"));
    }

    /**
     * Every column from 2 upward gets a new role combo box on each call; columns 0 and 1 use the
     * table's default editing.
     */
    public TableCellEditor getColumnEditor(int col) {
        if (col < 2) {
            return null;
        } else {
            return new DefaultCellEditor(ComponentFactory.createFixedSizeComboBox(10, 10, userTypes));
        }
    }

    public boolean isCellEditable(int rowIndex, int colIndex) {
        if (!super.isCellEditable(rowIndex, colIndex)) return false;

        SalaryPlanUser user = (SalaryPlanUser) getRowObject(rowIndex);
        // Users with major role 0 cannot have their role changed
        if (user == null || user.getMajorRole() == 0) return false;

        // Column 2 is the last column, so this leaves only the role column editable.
        return colIndex > 1;
    }

    public int getColumnCount() {
        return 3;
    }

    public int getPreferredColumnWidth(int columnIndex) {
        switch(columnIndex) {
            case 0: return 110;
            case 1: return 200;
            case 2: return 125;
        }
        return -1;
    }

    public String getColumnName(int columnIndex) {
        switch(columnIndex) {
            case 0: return getApplication().getLocalName("User ID");
            case 1: return getApplication().getLocalName("User\nFull Name");
            case 2: return getApplication().getLocalName("Salary Plan\nRole");
        }
            
        return null;
    }

    public int getPopulatedRowCount() {
        // Rows are read live from the data model's user list, so the count tracks that list
        // without a copy.
        return dm.getUsers().size();
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        SalaryPlanUser user = (SalaryPlanUser) getRowObject(rowIndex);
        if (user == null) return null;
        
        switch(columnIndex) {
            case 0: return user.getUserName();
            case 1: return user.getUserLongName();
            case 2: 
                int type = user.getPlanUserType();
                // A major role of 0 overrides the stored plan type for display; for example, a
                // user with plan type 3 and major role 0 shows "System Administrator" instead of
                // "Planner".
                if (user.getMajorRole() == 0) type = 0; 
                LocalId localId = new LocalId(getApplication(), type, "");
                // The probe LocalId matches the list entry through LocalId equality; a type
                // outside 0 to 4 finds no entry and the cell shows nothing.
                int listIndex = userTypes.indexOf(localId); 
                if (listIndex >= 0) return userTypes.get(listIndex); 
        }
        
        return null;
    }
    
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        SalaryPlanUser user = (SalaryPlanUser) getRowObject(rowIndex);
        if (user == null) return;

        switch(columnIndex) {
            case 2: 
                if (aValue instanceof LocalId) {
                    LocalId userType = (LocalId) aValue;
                    // Picking the role already stored returns early, so no dirty flag is set.
                    if (user.getPlanUserType() == userType.getId()) return;
                    
                    user.setPlanUserType(userType.getId());
                    // The user, the data model's user list and the component state are each
                    // flagged, so a save can find the changed user.
                    user.setIsUpdated(true);
                    dm.setUsersDirty(true);
                    
                    componentState.setDirty(true);
                }
                break;
       }
    }
    
    /**
     * Only a selected user is passed to the base class; any other selection sends null to the
     * component state, which clears the department access table.
     */
    public void rowSelectionChanged(Object ro, int row) {
        if (ro != null && ro instanceof SalaryPlanUser) {
            componentState.rowObjectChanged(ro);
            super.rowSelectionChanged(ro, row);
        } else {
            componentState.rowObjectChanged(null);
        }
    }

    /**
     * Rows mirror the data model's user list, so inserting, deleting and appending rows are all
     * disabled and the matching operations do nothing.
     */
    public boolean canInsertRowAbove(int row) {
        return false;
    }
    public boolean canInsertRowBelow(int row) {
        return false;
    }
    public boolean canDeleteRow(int row) {
        return false;
    }
    public boolean shouldAppend(int row, int col) {
        return false;
    }
    public void insertRowAbove(int row) {
    }
    public void insertRowBelow(int row) {
    }
    public void deleteRow(int row, boolean adjust) {
    }
    public void appendRow(int row) {
    }

    /**
     * Indexes outside the user list return null, which callers treat as an empty row.
     */
    public Object getRowObject(int rowNo) {
        if (rowNo < 0 || rowNo >= dm.getUsers().size()) return null;
        return dm.getUsers().get(rowNo);
    }
}
